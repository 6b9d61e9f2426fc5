/*
 * Static helpers: manifest meta-data lookup, text forms of Bundles and byte arrays, locale ids,
 * permission checks, colour lookup by resource name, and SHA-256 hashing. bundleToString also
 * supplies AlarmReceiver's request codes, so changing its output changes which alarms count as the
 * same.
 */
package ru.pelraro.notify.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Small helpers shared by the library.
 */
public final class Utils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Utils() {
    }

    /**
     * The application's manifest meta-data value for the key as text, or null.
     */
    public static String getStringFromManifest(Context context, String key) {
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing metaData bundle or key gives null; non-string values such as integers come
            // back as their toString text.
            final Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e("Utils", "Failed to read manifest meta-data", e);
            return null;
        }
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        final StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means an entry already follows "{", so the separator goes only
            // between entries. For example, keys a=1 and b=2 give "{a=1, b=2}", and an empty
            // Bundle gives "{}".
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        final char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops Java's sign extension, so the byte -1 (0xff) becomes
            // "ff" and every byte yields exactly two lowercase digits.
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    public static int compareLong(long lhs, long rhs) {
        // Comparing instead of subtracting avoids overflow: Long.MIN_VALUE against 1 gives -1,
        // where the difference would wrap to a positive value.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * The locale as language_COUNTRY, e.g. ru_RU, or the language alone when there is no country.
     */
    public static String getLocaleUnixId(Locale locale) {
        return TextUtils.isEmpty(locale.getCountry())
                ? locale.getLanguage()
                : locale.getLanguage() + "_" + locale.getCountry();
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        try {
            // A check that throws counts as not granted.
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The message's colour when given; else the colour resource named by the string resource
     * (e.g. "color/accent"); else null.
     */
    public static Integer getResourceColor(Context context, Integer messageColor, int nameResId) {
        if (messageColor != null) {
            return messageColor;
        }
        final String name = context.getString(nameResId);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // With a null type, the name must carry its type, as in "color/accent"; a result of 0
        // means no such resource.
        final int id = context.getResources().getIdentifier(name, null, context.getPackageName());
        if (id <= 0) {
            FileLog.e("Utils", "Color not found for name %s", name);
            return null;
        }
        return ContextCompat.getColor(context, id);
    }

    public static String stringToSHA256(String value) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Hashes the UTF-8 bytes of the text and returns 64 lowercase hex characters.
            return bytesToHexString(digest.digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to support SHA-256, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
