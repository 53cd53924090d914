/*
 * Holds a posted notification with its package, id and tag, and reads its title and text from the
 * notification extras, returning empty strings instead of null. A counter shared across the class
 * hands out PendingIntent request codes.
 */
package com.huawei.luckymoney.model;

import android.os.Build;
import android.text.TextUtils;

public class Notification {
    private static final String EXTRA_ANDROID_TITLE = "android.title";
    private static final String EXTRA_ANDROID_TEXT = "android.text";
    /**
     * Shared by every instance; only getNextNotificationRequestCode changes it.
     */
    private static int currentNotificationRequestCode = 0;
    public final int id;
    public final String packageName;
    public final String tag;
    public final android.app.Notification notification;

    public Notification(String packageName, int id, String tag, android.app.Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.tag = tag;
        this.notification = notification;
    }

    /**
     * Returns 1, 2 and so on up to Integer.MAX_VALUE - 1, then 0, then 1 again, so the counter
     * never overflows.
     */
    public static int getNextNotificationRequestCode() {
        if (currentNotificationRequestCode >= Integer.MAX_VALUE - 1) {
            currentNotificationRequestCode = 0;
        } else {
            currentNotificationRequestCode = currentNotificationRequestCode + 1;
        }
        return currentNotificationRequestCode;
    }

    public String getNotificationTitle() {
        CharSequence str = null;
        // Before KitKat, or when the notification has no extras, the title is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.notification.extras != null) {
            str = this.notification.extras.getCharSequence(EXTRA_ANDROID_TITLE);
        }
        return str == null ? "" : str.toString();
    }

    public String getNotificationContent() {
        CharSequence str = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && this.notification.extras != null) {
            str = this.notification.extras.getCharSequence(EXTRA_ANDROID_TEXT);
        }
        // Missing or empty text falls back to the ticker text, and that in turn to an empty
        // string.
        if (str == null || TextUtils.isEmpty(str)) {
            str = this.notification.tickerText;
        }
        return str == null ? "" : str.toString();
    }

    @Override
    public String toString() {
        return "Notification{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", tag='" + tag + '\'' +
                ", notification=" + notification +
                '}';
    }
}
