package com.talmetec.log;

import android.util.Log;

/**
 * The tracking SDK's logger. Debug and info lines are written only in debug mode
 * (DataAgent.setDebug); warnings and errors always.
 */
public class Logger {
    private static final String TAG = "DataAgent";
    private static volatile boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static boolean isDebugEnabled() {
        return debug;
    }

    public static void debug(String msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (debug) Log.i(TAG, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
