/*
 * Stand-in for the device's own com.huawei.android.view.WindowManagerEx, which no registry serves:
 * private flags go into the wrapped LayoutParams; the device's own flags have no field outside it,
 * so they are kept here.
 */
package com.huawei.android.view;

import android.view.WindowManager;

public class WindowManagerEx {
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams mParams;
        private int mHwFlags;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            mParams = params;
        }

        public static int getPrivateFlagShowForAllUsers() {
            return WindowManager.LayoutParams.SYSTEM_FLAG_SHOW_FOR_ALL_USERS;
        }

        public void addPrivateFlags(int flags) {
            mParams.privateFlags |= flags;
        }

        public void addHwFlags(int flags) {
            mHwFlags |= flags;
        }
    }
}
