/*
 * Stand-in for the device's own com.huawei.android.os.SystemPropertiesEx, which no registry serves:
 * it reads the Android system properties.
 */
package com.huawei.android.os;

import android.os.SystemProperties;

public class SystemPropertiesEx {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }
}
