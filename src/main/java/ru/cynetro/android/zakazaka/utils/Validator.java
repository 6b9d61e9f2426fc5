package ru.cynetro.android.zakazaka.utils;

@SuppressWarnings("SpellCheckingInspection")
public class Validator {

    private Validator() {
        // Thrown so that even reflective construction fails; the class holds only static checks.
        throw new AssertionError("Not for instantiation!");
    }

    /**
     * Four groups of four digits split by single spaces, e.g. "1234 5678 9012 3456"; it is a
     * public mutable field, so any caller can replace it.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static String creditCardNumberPattern = "[0-9]{4}+[ ]{1}+[0-9]{4}+[ ]{1}+[0-9]{4}+[ ]{1}+[0-9]{4}";

    /**
     * Check Email input
     * @param email -- submitted email
     * @return valid/invalid
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static boolean isEmailValid (String email) {
        return email.matches("[a-zA-Z0-9._-]{1,100}+@[a-zA-Z]{1,100}+[.]{1}+[a-zA-Z]{1,100}");
    }

    /**
     * Check Mobile input (" XXX XXX-XX-XX" or "XXX XXX-XX-XX")
     * @param mobile -- submitted mobile
     * @return valid/invalid
     */

    public static boolean isMobileValid (String mobile) {
        // Both forms must fill the whole string, because matches() anchors at both ends; a leading
        // country code is not accepted.
        return (mobile.matches("\\ \\d{3}\\ \\d{3}\\-\\d{2}\\-\\d{2}") ||
                mobile.matches("\\d{3}\\ \\d{3}\\-\\d{2}\\-\\d{2}"));
    }

    /**
     * Check Name input
     * @param name -- submitted name
     * @return valid/invalid
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static boolean isNameValid (String name) {
        // Zero length is allowed, so an empty name counts as valid.
        return name.matches("[a-zA-ZА-Яа-я ]{0,100}");
    }

    /**
     * Check credit card number input
     * @param number -- submitted credit card number
     * @return valid/invalid
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static boolean isCreditCardNumberValid (String number) {
        // Spaces are stripped first, so only the digit count is checked; letters or other
        // characters are not rejected.
        number = number.replaceAll(" ", "");
        // Only lengths 13, 15, 16, 18 and 19 pass, e.g. "1234 5678 9012 3456" becomes 16
        // characters.
        return number.length() == 13 ||
                number.length() == 15 ||
                number.length() == 16 ||
                number.length() == 18 ||
                number.length() == 19;
    }

    /**
     * Check name for credit card input
     * @param name -- submitted name
     * @return valid/invalid
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static boolean isNameForCreditCardValid (String name) {
        // Needs at least one letter, then exactly one space, and the second word may be empty, so
        // "JOHN " passes.
        return name.matches("[a-zA-Z]{1,100}+[ ]{1}+[a-zA-Z]{0,100}");
    }

    /**
     * Check cvc2 or cvv2 input
     * @param number -- submitted cvc2 or cvv2
     * @return valid/invalid
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static boolean isCVC2orCVV2Valid (String number) {
        // Exactly three digits; a four-digit code fails.
        return number.matches("[0-9]{3}");
    }
}
