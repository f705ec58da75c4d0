package com.pelvavex.photosuit.util;

import android.content.Context;
import android.util.Log;

public class Logger {

    static boolean enabled = true;

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void logException(Exception e) {
        if (enabled) {
            Log.e("Exception", Log.getStackTraceString(e));
        }
    }

    /**
     * Logs an exception always, with where it happened and the screen it happened on.
     */
    public static void reportException(Context ctx, String where, Exception e) {
        Log.e(where, ctx.getClass().getSimpleName(), e);
    }
}
