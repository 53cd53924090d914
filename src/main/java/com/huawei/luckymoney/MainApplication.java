/*
 * Application class whose only added work is, on every configuration change such as a new locale,
 * to log the locale and call HandsUpMessageView.invaildHeadsUpView after the default handling.
 */
package com.huawei.luckymoney;

import android.app.Application;
import android.content.res.Configuration;

import com.huawei.luckymoney.utils.LogHelper;
import com.huawei.luckymoney.view.HandsUpMessageView;

public class MainApplication extends Application {
    private final static String TAG = "MainApplication";

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogHelper.debug(TAG, "onConfigurationChanged, newLocale:" + newConfig.locale);
        super.onConfigurationChanged(newConfig);
        HandsUpMessageView.invaildHeadsUpView();
    }
}
