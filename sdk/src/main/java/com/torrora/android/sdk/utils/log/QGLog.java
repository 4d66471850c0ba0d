/*
 * Drops debug lines unless the fixed tag "QGLog" is loggable at DEBUG, whatever tag the caller
 * passes to d.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * Debug logging, on when the tag is loggable (adb shell setprop log.tag.QGLog DEBUG).
 */
public class QGLog {
    public static boolean getDebugMod() {
        return Log.isLoggable("QGLog", Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        if (getDebugMod()) {
            Log.d(tag, msg);
        }
    }
}
