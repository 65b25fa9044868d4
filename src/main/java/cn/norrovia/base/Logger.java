/*
 * Static wrappers that hand a tag and message straight to android.util.Log at info, debug, warn or
 * error level.
 */
package cn.norrovia.base;

import android.util.Log;

/**
 * The SDK's logging, through android.util.Log.
 */
public class Logger {

    private static final String DEFAULT_TAG = "NorroVia";

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Same as info with DEFAULT_TAG; logTag is the same as info.
     */
    public static void log(String msg) {
        Log.i(DEFAULT_TAG, msg);
    }

    public static void logTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
