/*
 * Input filter that allows an edit only if the text it would produce matches the pattern, or could
 * still match with more input.
 */
package ru.cynetro.android.zakazaka.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexInputFilter implements InputFilter {

    private Pattern mPattern;

    public RegexInputFilter(String pattern) {
        mPattern = Pattern.compile(pattern);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        String replace = dest.subSequence(0, dstart)
                .toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length())
                .toString();
        Matcher matcher = mPattern.matcher(replace);

        // hitEnd accepts prefixes. With pattern \d{3}, '13' passes because matching ran out of
        // input, while '12a' fails. Returning null keeps the typed text; an empty string drops it.
        return matcher.matches() || matcher.hitEnd()
                ? null
                : "";
    }
}
