/*
 * Places a view in a top-centred application-overlay window and takes it down again.
 * showHeadsUpView builds the window parameters and adds platform-extension flags through
 * WindowManagerEx. On notch devices it moves the window below the status bar, and it adds the view
 * only when overlay drawing is permitted. removeHeadsUpView removes the view only if it is
 * attached, so it can be called for a view that was never shown.
 */
package com.huawei.luckymoney.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;

/**
 * add HeadsUpView in different notify style
 */
public class HeadsUpViewUtil {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    private static final String TAG = "HeadsUpViewUtil";

    /**
     * Read once at class load; true whenever the notch-size system property holds any value.
     */
    private static final boolean IS_NOTCH = !"".equals(SystemPropertiesEx.get("ro.config.hw_notch_size", ""));

    private HeadsUpViewUtil() {

    }

    static void showHeadsUpView(View view, int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // Not focusable and not touch-modal, so the banner never takes key input and touches
        // outside it reach the windows behind.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.setTitle("com.huawei.luckymoney.view.HeadsUpView");

        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(layoutParams);
        layoutParamsEx.addPrivateFlags(WindowManagerEx.LayoutParamsEx.getPrivateFlagShowForAllUsers());
        layoutParamsEx.addHwFlags(FLAG_NOTCH_SUPPORT);

        Context context = view.getContext();
        if (IS_NOTCH) {
            Log.d(TAG, "is notch, will pull down!");
            // The Y offset from the top gravity equals the status bar height, or 0 if that
            // dimension is not found.
            layoutParams.y = getStatusBarHeight(context);
        }

        Object windowManagerObj = context.getSystemService(Context.WINDOW_SERVICE);
        // Without overlay permission nothing is added and no error reaches the caller.
        if (windowManagerObj instanceof WindowManager && Settings.canDrawOverlays(context)) {
            WindowManager windowManager = (WindowManager) windowManagerObj;
            // The view is detached first because addView rejects a view that is already attached
            // to a window.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            windowManager.addView(view, layoutParams);
        }
    }

    /**
     * get status bar height
     *
     * @param context Context
     * @return statusBarHeight
     */
    public static int getStatusBarHeight(Context context) {
        int statusHeight = 0;
        Resources resource = context.getResources();
        int resourceId = resource.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, which leaves the height at 0.
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
            Log.i(TAG, "status height:" + statusHeight);
        }
        return statusHeight;
    }

    static void removeHeadsUpView(View view) {
        Context context = view.getContext();
        if (view.getParent() != null) {
            Object windowManagerObj = context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManagerObj instanceof WindowManager) {
                WindowManager windowManager = (WindowManager) windowManagerObj;
                windowManager.removeView(view);
            }
        }
    }
}
