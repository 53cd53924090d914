/*
 * Starts BaseNotificationListener after boot, a Wi-Fi state change or a SIM state change. It does
 * so only when the service's static running flag is false and the default-preference switch
 * "setting_enable_lucky_money_alert" is true. That switch lives in the default preferences, apart
 * from the service's own alert-switch file.
 */
package com.huawei.luckymoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.huawei.luckymoney.utils.LogHelper;
import com.huawei.luckymoney.utils.LuckyMoneyConstants;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    private SharedPreferences mDefaultPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null context or intent is ignored, since both are needed below.
        if (context == null || intent == null) {
            return;
        }
        String action = intent.getAction();
        LogHelper.debug(TAG, "receive action : " + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)
                || ACTION_SIM_STATE_CHANGED.equals(action)) {
            if (BaseNotificationListener.checkRunning() == false) {
                Intent service = new Intent(context, BaseNotificationListener.class);
                service.putExtra(LuckyMoneyConstants.KEY_REASON, "broadcast");
                mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                if (mDefaultPrefs != null){
                    // A missing key counts as enabled, so a fresh install starts the service.
                    boolean isEnabled = mDefaultPrefs.getBoolean("setting_enable_lucky_money_alert", true);
                    if (isEnabled){
                        LogHelper.debug(TAG, "startService for receive broadcast");
                        context.startService(service);
                    }
                }
            }
        }
    }
}
