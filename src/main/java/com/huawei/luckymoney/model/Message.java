/*
 * Contract Pipeline relies on to filter, count and open a message.
 */
package com.huawei.luckymoney.model;

import android.app.PendingIntent;

public interface Message {
    boolean isGroupMessage();

    String getId();

    PendingIntent getAction();

    boolean isMoney();
}
