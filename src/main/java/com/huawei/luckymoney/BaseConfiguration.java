/*
 * Abstract settings object that keeps a Context and asks subclasses how an alert is delivered: the
 * NotifyType, whether to play a sound and which sound id, whether to wake up, which MessageView to
 * show, and whether only group messages count.
 */
package com.huawei.luckymoney;

import android.content.Context;

import com.huawei.luckymoney.view.MessageView;

public abstract class BaseConfiguration {

    public static enum NotifyType {
        NONE,

        NOTIFICATION,

        NOTIFICATION_AND_OPEN,

        NOTIFICATION_AND_FIND;
    }

    private Context context;

    public BaseConfiguration(Context context) {
        super();
        this.context = context;
    }

    public Context context() {
        return this.context;
    }

    public abstract NotifyType getNotifyType();

    public abstract boolean needPlaySource();

    public abstract Integer getSoundId();

    public abstract boolean needWakeUp();

    public abstract MessageView getView();

    public abstract boolean justForGroupMessage();

}
