/*
 * Wraps android.util.Log under one tag, building messages with String.format.
 */
package com.valvodex.generic;

import java.util.Locale;

/**
 * Formatted logging onto android.util.Log.
 */
public class Log {
    private static final String TAG = "Valvodex";

    public static void d(String format, Object... args) {
        // Locale.ROOT keeps numbers in the same form whatever the device locale. A literal percent
        // sign in the format must be written as %%.
        android.util.Log.d(TAG, String.format(Locale.ROOT, format, args));
    }

    public static void i(String format, Object... args) {
        android.util.Log.i(TAG, String.format(Locale.ROOT, format, args));
    }
}
