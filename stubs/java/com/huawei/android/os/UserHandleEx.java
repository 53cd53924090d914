/*
 * Stand-in for the device's own com.huawei.android.os.UserHandleEx, which no registry serves: one
 * user here, so the current user is this process's user.
 */
package com.huawei.android.os;

import android.os.Process;
import android.os.UserHandle;

public class UserHandleEx {
    public static UserHandle getCurrentOrSelfUserHandle() {
        return Process.myUserHandle();
    }
}
