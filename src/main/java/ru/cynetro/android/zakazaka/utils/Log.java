/*
 * Both methods accept a message and do nothing with it.
 */
package ru.cynetro.android.zakazaka.utils;

public class Log {

    public static void d(String text) {}

    public static void e(String text) {}
}
