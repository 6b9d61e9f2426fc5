package ru.pelraro.notify.core.utils;

/**
 * SecureRandom seeding flaws affected only Android 4.1-4.3 (API 16-18). The library runs on API 21
 * and later, where the platform generator is sound, so there is nothing to patch.
 */
public final class PRNGFixes {
    private PRNGFixes() {
    }

    public static void apply() {
    }
}
