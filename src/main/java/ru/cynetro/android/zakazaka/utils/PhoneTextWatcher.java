/*
 * Formats a phone field while the user types, into the shape ' 916 123-45-67': a leading space, a
 * space after three digits, then hyphens before the last two pairs. onTextChanged picks a
 * separator from the new text length and skips deletions. lastCase stops a separator from being
 * added twice when the watcher's own setText runs it again.
 */
package ru.cynetro.android.zakazaka.utils;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.appcompat.widget.AppCompatEditText;

class PhoneTextWatcher implements TextWatcher {

    private AppCompatEditText editText;
    /**
     * Text length handled on the previous non-deleting change; -1 before the first one.
     */
    private int lastCase = -1;

    PhoneTextWatcher(AppCompatEditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        editText.setSelection(editText.getText().toString().length());
        if (before != 1) {
            int lastChar = editText.getText().length();

            switch (lastChar) {
                // After the first digit, addSymbol puts a space in front of it, so '9' becomes '
                // 9'.
                case 1:
                    lastCase = 1;
                    addSymbol(" ");
                    break;
                case 4:
                    lastCase = 4;
                    editText.setText(String.format("%s ", editText.getText().toString()));
                    break;
                // Normally reached right after case 4 appended a space, when lastCase is 4 and
                // nothing is added. Otherwise the space was deleted and a digit typed in its
                // place, so a space goes before that digit.
                case 5:
                    if (lastCase != 4) {
                        addSymbol(" ");
                    }
                    lastCase = 5;
                    break;
                case 8:
                    lastCase = 8;
                    editText.setText(String.format("%s-", editText.getText().toString()));
                    break;
                case 9:
                    if (lastCase != 8) {
                        addSymbol("-");
                    }
                    lastCase = 9;
                    break;
                case 11:
                    lastCase = 11;
                    editText.setText(String.format("%s-", editText.getText().toString()));
                    break;
                case 12:
                    if (lastCase != 11) {
                        addSymbol("-");
                    }
                    lastCase = 12;
                    break;
                default:
                    lastCase = editText.getText().length();
                    break;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.setSelection(editText.getText().toString().length());
    }

    /**
     * Inserts symbol before the last character: ' 916 1234' with '-' becomes ' 916 123-4'.
     */
    private void addSymbol(String symbol) {
        editText.setText(String.format("%s%s%s", editText.getText().toString().substring(0,
                editText.getText().toString().length() - 1), symbol, editText.getText().toString().substring(
                editText.getText().toString().length() - 1)));
    }
}
