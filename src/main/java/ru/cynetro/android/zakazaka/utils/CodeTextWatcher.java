/*
 * Spaces out a six-character code field by putting two tab characters after each character. It
 * calls OnLoginListener.onLogin whenever six non-tab characters are present. Formatting happens in
 * onTextChanged, and every callback moves the cursor to the end.
 */
package ru.cynetro.android.zakazaka.utils;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

public class CodeTextWatcher implements TextWatcher {

    private AppCompatEditText editText;
    private OnLoginListener onLoginListener;

    public CodeTextWatcher(AppCompatEditText editText, OnLoginListener onLoginListener) {
        this.onLoginListener = onLoginListener;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { editText.setSelection(editText.getText().toString().length()); }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setSelection(editText.getText().toString().length());

        StringBuilder localCodeSB = new StringBuilder(s.toString().replaceAll("[\t\t]", ""));

        // A one-character deletion usually removes a tab, so the last real character is dropped as
        // well. Deleting from '1\t\t2\t\t' leaves '12', which is cut to '1' and rebuilt as
        // '1\t\t'.
        if (before == 1) {
            if (localCodeSB.length() != 0) {
                localCodeSB.delete(localCodeSB.length() - 1, localCodeSB.length());
            }
        }

        int stringLenght = s.length();
        int editTextLenght = localCodeSB.length();

        // Formatted text has three characters per code character, so a length divisible by 3
        // counts as already formatted. This also ends the nested pass that setText below triggers.
        if (stringLenght % 3 == 0 || editTextLenght >= 6 || stringLenght <= 0) return;
            if (editTextLenght > 0) {
                for (int i = editTextLenght; i != 0; i--) {
                    localCodeSB.insert(i, "\t\t");
                }
            }
            editText.setText(localCodeSB.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().replaceAll("[\t\t]", "").length() == 6) {
            onLoginListener.onLogin();
        }
        editText.setSelection(editText.getText().toString().length());
    }

    public interface OnLoginListener {
        void onLogin();
    }
}
