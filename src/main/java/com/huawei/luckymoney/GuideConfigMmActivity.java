/*
 * Shows the guide_config_mm layout and, on the first resume of each instance, opens the system
 * prompt that exempts the package named by LuckyMoneyConstants.PACKAGE_NAME from battery
 * optimization. onCreate builds extended window parameters with a show-for-all-users private flag
 * and an extra hw flag. onResume inflates the view again every time, and the mChecked flag keeps
 * the prompt to one launch per activity instance.
 */
package com.huawei.luckymoney;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import com.huawei.android.view.WindowManagerEx;
import com.huawei.luckymoney.utils.LogHelper;
import com.huawei.luckymoney.utils.LuckyMoneyConstants;

public class GuideConfigMmActivity extends Activity {

    private static final String TAG = "GuideConfigMmActivity";

    /**
     * Passed to addHwFlags on the extended layout parameters in onCreate.
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /**
     * Set on the first onResume, so coming back from the settings prompt, which resumes this
     * activity again, does not reopen the prompt.
     */
    private boolean mChecked = false;
    private View mLayoutPort = null;

    private void initView() {
        setContentView(mLayoutPort = getLayoutInflater().inflate(R.layout.guide_config_mm, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManagerEx.LayoutParamsEx lpex = new WindowManagerEx.LayoutParamsEx(window.getAttributes());
        lpex.addPrivateFlags(WindowManagerEx.LayoutParamsEx.getPrivateFlagShowForAllUsers());
        lpex.addHwFlags(FLAG_NOTCH_SUPPORT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the content view is replaced by a fresh inflation and
        // mLayoutPort always holds the latest one.
        initView();
        if (!mChecked) {
            mChecked = true;
            ignoreBatteryOptimization();
        }
    }

    private void ignoreBatteryOptimization() {
        Object powerServiceObj = getSystemService(Context.POWER_SERVICE);
        // A null or unexpected service object ends the check without any prompt.
        if (!(powerServiceObj instanceof PowerManager)) {
            return;
        }
        PowerManager powerService = (PowerManager) powerServiceObj;
        boolean isIgnored = powerService.isIgnoringBatteryOptimizations(LuckyMoneyConstants.PACKAGE_NAME);
        LogHelper.debug(TAG, "isIgnored: " + isIgnored);
        // Only a package that is not yet exempt gets the request; the "package:" URI points the
        // system dialog at that package.
        if (!isIgnored) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + LuckyMoneyConstants.PACKAGE_NAME));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogHelper.error(TAG, "startActivity failed to startActivity, ActivityNotFoundException");
            }
        }
    }

}
