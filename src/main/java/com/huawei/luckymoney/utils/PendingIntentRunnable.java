/*
 * Wraps a PendingIntent so a Handler or executor can fire it. Running it sends the intent, does
 * nothing when the intent is null, and logs instead of throwing if the intent was cancelled.
 */
package com.huawei.luckymoney.utils;

import android.app.PendingIntent;

public class PendingIntentRunnable implements Runnable {
    private static final String TAG = "PendingIntentRunnable";

    private PendingIntent pendingIntent;

    public PendingIntentRunnable(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    @Override
    public void run() {
        if (pendingIntent != null) {
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                LogHelper.error(TAG, "Intent exception!");
            }
        }
    }
}
