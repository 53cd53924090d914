/*
 * Shadows PendingIntent so the hidden getIntent returns the intent saved when the PendingIntent
 * was made, which lets tests read and start what a notification would open.
 */
package com.huawei.luckymoney;

import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * Host stand-in: the device's system answers the hidden PendingIntent.getIntent for this app with
 * the intent the PendingIntent was made with; Robolectric's own PendingIntent answers null.
 */
@Implements(PendingIntent.class)
public class ShadowSavedIntentPendingIntent extends ShadowPendingIntent {
    @Implementation
    protected Intent getIntent() {
        return getSavedIntent();
    }
}
