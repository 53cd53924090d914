/*
 * Stand-in for the device's own com.huawei.android.content.ContextEx, which no registry serves: with
 * one user here, starting an activity as a user starts it in this one.
 */
package com.huawei.android.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

public class ContextEx {
    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivity(intent, options);
    }
}
