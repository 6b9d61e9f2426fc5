/*
 * Queries a content provider and returns true only when its first row's first column holds the
 * integer 1. A null cursor, no rows or any other value gives false.
 */
package ru.cynetro.android.zakazaka.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class JavaBugseeCheck {

    public static Boolean check(Context context) {
        Uri url = Uri.parse("content://ru.cynetro.allowbugsee.providers");
        Cursor cursor = context.getContentResolver().query(url, null, null, null, null);

        boolean allowBugsee = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int result = cursor.getInt(0);
                    allowBugsee = (result == 1);
                }
            }
            cursor.close();
        }

        return allowBugsee;
    }
}
