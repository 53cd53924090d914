/*
 * Routes messages to android.util.Log with every tag prefixed by "LuckyLog_", so tag "Main" logs
 * as "LuckyLog_Main"; each method returns Log's int result unchanged.
 */
package com.huawei.luckymoney.utils;

import android.util.Log;

public class LogHelper {
    private static final boolean DEBUG = true;

    private static final boolean HWFLOW = true;

    private static final String TAG_PREFIX = "LuckyLog_";

    public static int verbose(String tag, String msg) {
        return Log.v(TAG_PREFIX + tag, msg);
    }

    public static int debug(String tag, String msg) {
        return Log.i(TAG_PREFIX + tag, msg);
    }

    public static int info(String tag, String msg) {
        return Log.i(TAG_PREFIX + tag, msg);
    }

    public static int warn(String tag, String msg) {
        return Log.w(TAG_PREFIX + tag, msg);
    }

    /**
     * Also records the stack trace of tr after the message.
     */
    public static int warn(String tag, String msg, Throwable tr) {
        return Log.w(TAG_PREFIX + tag, msg, tr);
    }

    public static int error(String tag, String msg) {
        return Log.e(TAG_PREFIX + tag, msg);
    }

    public static int error(String tag, String msg, Throwable tr) {
        return Log.e(TAG_PREFIX + tag, msg, tr);
    }
}
