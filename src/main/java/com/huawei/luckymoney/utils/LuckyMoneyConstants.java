package com.huawei.luckymoney.utils;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * The constants of lucky money
 */
public final class LuckyMoneyConstants {
    /**
     * The luckymoney package name
     */
    public static final String PACKAGE_NAME = "com.huawei.luckymoney";

    /**
     * The luckymoney config changed action
     */
    public static final String ACTION_LUCKY_CONFIG_CHANGED = "com.huawei.action.lucky.CONFIG_CHANGED";

    /**
     * The luckymoney config changed permission
     */
    public static final String PERMISSION_LUCKY_CONFIG_CHANGED = "com.huawei.permission.LUCKY_CONFIG_CHANGED";

    /**
     * the key reason of callback
     */
    public static final String KEY_REASON = "reason";
    /**
     * the key luckymoney enable status of callback
     */
    public static final String KEY_LUCKYMONEY_ENABLED = "luckymoney_enabled";

    /**
     * the key luckymoney sound enable status of callback
     */
    public static final String KEY_LUCKYMONEY_SOUND_ENABLED = "luckymoney_sound_enabled";

    private static final String TAG = "LuckyMoneyConstants";

    private static final double EMUI_10_0 = 10.0;

    /**
     * Check whether the system is EMUI 10.x or above
     */
    public static boolean isEmuiAbove10x() {
        // An unreadable version yields 0.0, so this returns false.
        return getEmuiVersion() >= EMUI_10_0;
    }

    /**
     * Get the EMUI version
     */
    private static double getEmuiVersion() {
        String str = SystemPropertiesEx.get("ro.build.version.emui");
        double emuiVer = 0.0;

        String pattern = "[\\]_.]"; // matches ']', '_' and '.'
        // Example: "a_10.1.0" becomes "a 10 1 0", split into [a, 10, 1, 0], which gives "10.1" +
        // "0" = "10.10", parsed as 10.1. Any parts after the fourth are ignored.
        String[] version = str.replaceAll(pattern, " ").split(" ");
        // With fewer than three parts the result stays 0.0.
        if (version.length > 2) {
            try {
                str = version[1] + '.' + version[2];
                if (version.length > 3) {
                    str = str + version[3];
                }
                emuiVer = Double.parseDouble(str);
            } catch (NumberFormatException e) {
                LogHelper.error(TAG, "[getEmuiVersion] get EMUI version error.");
            }
        }

        return emuiVer;
    }
}
