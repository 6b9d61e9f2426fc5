/*
 * Reformats a card-number field into groups of four each time the text grows. Spaces are stripped,
 * the rest is capped at 19 characters, spaces are put back and the result is written with setText,
 * which runs this watcher again. The other two callbacks keep the cursor at the end.
 */
package ru.cynetro.android.zakazaka.utils;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

public class CardNumberTextWatcher implements TextWatcher {
    private AppCompatEditText editText;
    /**
     * Length the field was last rebuilt to or shrank to. -1 means nothing has been seen yet, so
     * the first non-empty input counts as growth.
     */
    private int lastLength = -1;
    public CardNumberTextWatcher(AppCompatEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder localCodeSB = new StringBuilder(s.toString().replaceAll(" ", ""));
        if (localCodeSB.length() > 19) {
            localCodeSB = new StringBuilder(localCodeSB.subSequence(0, 19));
        }

        if (localCodeSB.length() > 0 && localCodeSB.length() <= 19) {
            // Spaces are only rebuilt when the field grew. On deletion it just records the new
            // field length, so the user can remove characters freely.
            if (s.length() > lastLength) {
                // Runs from the end toward the start so an insertion doesn't shift positions still
                // to be checked. With 8 digits a space goes at index 8, then at 4, giving '1234
                // 5678 ' with a trailing space.
                for (int length = localCodeSB.length(); length != 0; length--) {
                    if (length % 4 == 0) {
                        localCodeSB.insert(length, " ");
                    }
                }
                // Set before setText so the nested afterTextChanged sees s.length() equal to
                // lastLength and leaves the text alone.
                lastLength = localCodeSB.length();
                editText.setText(localCodeSB.toString());
            } else if (s.length() < lastLength){
                lastLength = s.length();
            }
        }
    }
}
