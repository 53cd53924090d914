/*
 * Main settings screen for the alert feature. On a first run (the default "is_first_in_flag" is
 * true) onCreate starts LuckyMoneyGuideActivity and finishes. Otherwise it loads the preference
 * XML, wires the two switches and starts BaseNotificationListener if alerts are on. Each onResume
 * may show the overlay and notification-listener prompts, each at most once per 48 hours, tracked
 * by timestamps in the CANCEL_ALERT_TIME prefs file. It then reloads the count and group from
 * UserSettings and registers RefreshCallback, which posts UI updates through mHandler; onPause
 * clears that registration. Toggling a switch starts or stops the service and broadcasts the new
 * value, limited to this package and a permission.
 */
package com.huawei.luckymoney;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.content.ContextEx;
import com.huawei.android.os.UserHandleEx;
import com.huawei.luckymoney.callback.UIUpdateCallback;
import com.huawei.luckymoney.utils.LogHelper;
import com.huawei.luckymoney.utils.LuckyMoneyConstants;
import com.huawei.luckymoney.utils.UserSettings;

import java.util.List;

public class LuckyMoneyActivity extends PreferenceActivity {
    private static final String TAG = "LuckyMoneyActivity";
    private AlertDialog mPasswdDialog;
    private TextView mTvCount;
    private TextView mTvGroup;
    private SharedPreferences mEnableAlertSharedPreferences;
    private RefreshCallback mRefreshCallback;
    /**
     * Latest values delivered by RefreshCallback, read by refreshUI when refreshRunnable runs.
     */
    private long mCount;
    private String mGroupName;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler mHandler;
    /**
     * Starts true and is cleared when redirecting to the guide and on every resume; killSelf only
     * logs while it is still true.
     */
    private boolean mIsKillSelf = true;
    // 判断当前应用是否处于Resume状态
    public boolean isResume = false;
    private SharedPreferences mPreCancelAlertTimeSharedPreferences;
    private SharedPreferences mDefaultPrefs;

    protected CustomLinkSwitchPreference mEnableLuckyMoneyAlert;
    protected CustomSwitchPreference mEnableSoundAlert;

    protected static final String WEIXIN_PACKAGE = "com.tencent.mm";
    protected static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";


    public static final String THEME_EMUI_DIALOG_ALERT = "androidhwext:style/Theme.Emui.Dialog.Alert";

    protected static final String SHAKE_LUCKY_ACTIVITY = "com.tencent.mm.plugin.shakelucky.ui.ShakeLuckyUI";
    protected static final String SHAKE_REPORT_ACTIVITY = "com.tencent.mm.plugin.shake.ui.ShakeReportUI";
    protected static final String ALIPAY_MONKEYYEAR_ACTIVITY
            = "com.alipay.android.wallet.newyear.activity.MonkeyYearActivity";

    protected static final String KEY_CANCEL_WINDOW_PERMISSION_TIME = "cancel_window_permission_time";
    protected static final String KEY_CANCEL_NOTIFY_PERMISSON_TIME = "cancel_notify_permission_time";

    protected static final String ENABLE_SOUND_ALERT = "enable_sound_alert";
    protected static final String ENABLE_LUCKY_MONEY_ALERT = "enable_lucky_money_alert";
    protected static final String KEY_SETTING_ENABLE_LUCKY_MONEY_ALERT = "setting_enable_lucky_money_alert";
    protected static final String KEY_SETTING_ENABLE_SOUND_ALERT = "setting_enable_sound_alert";

    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    protected static final String CANCEL_ALERT_TIME = "com.huawei.luckymoney.cancelalert";

    /**
     * 48 * 60 * 60 * 1000 = 172,800,000 ms, which fits in an int, so the int product does not
     * overflow before it is widened to long.
     */
    private static final long ALERT_THRESHOLD = 48 * 60 * 60 * 1000;


    /**
     * Parses the SDK version from Build.VERSION.SDK, falling back to 19 if it can't be parsed.
     *
     * @return the SDK version number
     */
    public static int getSDKVersionNumber() {
        int sdkVersion;
        try {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            LogHelper.debug(TAG, "Current SDK version: " + sdkVersion);
        } catch (NumberFormatException e) {
            // This fallback equals KITKAT, so an unparseable SDK string makes
            // setNotifacationListeners take its KITKAT-only path.
            sdkVersion = Build.VERSION_CODES.KITKAT;
        }
        return sdkVersion;
    }

    /**
     * Stores the newest count and group, then schedules one refresh on the UI handler.
     */
    private final class RefreshCallback implements UIUpdateCallback {
        @Override
        public void onRefreshUI(long count, String groupName) {
            mCount = count;
            mGroupName = groupName;
            // Removing before posting merges bursts: three callbacks arriving before the UI thread
            // runs give one refresh that shows the last values.
            mHandler.removeCallbacks(refreshRunnable);
            mHandler.post(refreshRunnable);
        }
    }

    //刷新当前显示的警报红包数量和群组信息
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped while paused; onResume reads the values straight from UserSettings, so no
            // update is lost.
            if (isResume) {
                refreshUI();
            }
        }
    };

    public void refreshUI() {
        mTvCount.setText(getResources().getString(R.string.lucky_count, mCount));
        mTvGroup.setText(mGroupName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.debug(TAG, "onCreate LuckyMoneyActivity");
        // Returns before preferences, the handler and the callback are created; mIsKillSelf is
        // cleared so the onDestroy that follows finish() does not log a kill.
        if (checkFirstStart()) {
            LogHelper.debug(TAG, "checkFirstStart true");
            mIsKillSelf = false;
            finish();
            return;
        }
        addPreferencesFromResource(R.xml.activity_main);

        mRefreshCallback = new RefreshCallback();
        mHandler = new Handler();
        init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the callback is registered, so refreshes posted after registration are
        // applied.
        isResume = true;

        // Each prompt has its own timestamp, so both dialogs can appear on the same resume when
        // both 48-hour windows have passed.
        if (checkCancelTimeWindow(KEY_CANCEL_WINDOW_PERMISSION_TIME)) {
            // A false result only means the dialog is now showing; the user's choice is not known
            // at this point.
            if (!requestSystemAlertWindowPermissionIfRequired()) {
                LogHelper.error(TAG, "System alert dialog permission not granted to LuckyMoney");
            }
        }

        if (checkCancelTimeWindow(KEY_CANCEL_NOTIFY_PERMISSON_TIME)) {
            if (!requestNotificationPermissionIfRequired()) {
                LogHelper.error(TAG, "System alert Notification permission not granted to LuckyMoney");
            }
        }

        mIsKillSelf = false;
        // The views can be null if refreshView did not find them inside the logo preference.
        if (mTvCount != null) {
            mTvCount.setText(getResources().getString(R.string.lucky_count,
                    UserSettings.getInstance(this).getWarningLuckyMoneyCount()));
        }
        if (mTvGroup != null) {
            mTvGroup.setText(UserSettings.getInstance(this).getLuckyMaxSource());
        }
        // Registered on every resume and replaced with null in onPause, so UserSettings holds the
        // callback only while this screen is in the foreground.
        UserSettings.getInstance(this).registerUIupdateCallback(mRefreshCallback);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
        UserSettings.getInstance(this).registerUIupdateCallback(null);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        switch (level) {
            // Only TRIM_MEMORY_UI_HIDDEN reaches killSelf; every other level is just logged.
            case TRIM_MEMORY_UI_HIDDEN: {
                killSelf("TRIM_MEMORY_UI_HIDDEN");
                break;
            }
            default: {
                LogHelper.info(TAG, "default");
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.debug(TAG, "onDestroy");
        super.onDestroy();
        if (mPasswdDialog != null) {
            mPasswdDialog.dismiss();
        }
        killSelf("onDestroy");
    }

    private void killSelf(String reason) {
        if (mIsKillSelf) {
            LogHelper.debug(TAG, "kill self for " + reason);
        }
    }

    private void initPreference() {
        // If the key is missing or holds another preference type, the field is left unchanged.
        if (findPreference(KEY_SETTING_ENABLE_LUCKY_MONEY_ALERT) instanceof CustomLinkSwitchPreference) {
            mEnableLuckyMoneyAlert = (CustomLinkSwitchPreference) findPreference(KEY_SETTING_ENABLE_LUCKY_MONEY_ALERT);
        }
        if (findPreference(KEY_SETTING_ENABLE_SOUND_ALERT) instanceof CustomSwitchPreference) {
            mEnableSoundAlert = (CustomSwitchPreference) findPreference(KEY_SETTING_ENABLE_SOUND_ALERT);
        }
    }

    /**
     * init preference
     */
    protected void init() {

        /** init Preference */
        initPreference();
        // Returning true lets the switch store the new value. The sound switch is enabled only
        // while alerts are on, and the same state goes to the service and to the broadcast.
        mEnableLuckyMoneyAlert.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                final boolean state = (Boolean) newValue;
                startOrStopService(state);
                mEnableSoundAlert.setEnabled(state);
                sendConfigChangedBroadcast(LuckyMoneyConstants.KEY_LUCKYMONEY_ENABLED, state);
                return true;
            }
        });

        // Starts the listener service each time the screen is created with alerts already on, so
        // the service is running again after a restart.
        if (mEnableLuckyMoneyAlert.isChecked()) {
            LogHelper.debug(TAG, "startService for init Activity");
            final Intent intent = new Intent(this, BaseNotificationListener.class);
            intent.putExtra(LuckyMoneyConstants.KEY_REASON, "init LuckyMoneyActivity");
            startService(intent);
        }

        // Matches the listener's rule that the sound switch is usable only while alerts are on.
        if (!mEnableLuckyMoneyAlert.isChecked()) {
            mEnableSoundAlert.setEnabled(false);
        }

        mEnableSoundAlert.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, Object newValue) {
                // A value that is not a Boolean is treated as sound on.
                boolean soundOn = newValue instanceof Boolean ? ((Boolean) newValue).booleanValue() : true;
                sendConfigChangedBroadcast(LuckyMoneyConstants.KEY_LUCKYMONEY_SOUND_ENABLED, soundOn);
                return true;
            }
        });

        refreshView();
    }

    /**
     * Finds the count and group TextViews inside the custom logo preference; if they are not
     * found, the fields stay null and onResume skips them.
     */
    private void refreshView(){
        if (findPreference("main_logo") instanceof CustomLogoPreference) {
            CustomLogoPreference logoPreference = (CustomLogoPreference) findPreference("main_logo");
            if (logoPreference != null) {
                if (logoPreference.findViewById(R.id.alert_value) instanceof TextView) {
                    mTvCount = (TextView) logoPreference.findViewById(R.id.alert_value);
                }
                if (logoPreference.findViewById(R.id.group_value) instanceof TextView) {
                    mTvGroup = (TextView) logoPreference.findViewById(R.id.group_value);
                }
                // The separator line inside the logo preference is shown only when
                // LuckyMoneyConstants.isEmuiAbove10x() returns true.
                if(LuckyMoneyConstants.isEmuiAbove10x()){
                    View line = logoPreference.findViewById(R.id.line);
                    line.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * send config changed broadcast
     *
     * @param key
     * @param newValue
     */
    private void sendConfigChangedBroadcast(String key, boolean newValue) {
        Intent intent = new Intent(LuckyMoneyConstants.ACTION_LUCKY_CONFIG_CHANGED);
        // The boolean is sent as 1 or 0. setPackage limits delivery to this package, and receivers
        // must hold the permission.
        intent.putExtra(key, newValue ? 1 : 0);
        intent.setPackage(getPackageName());
        sendBroadcast(intent, LuckyMoneyConstants.PERMISSION_LUCKY_CONFIG_CHANGED);
    }

    /**
     * start And Stop NotificationListener
     *
     * @param startService
     */
    private void startOrStopService(boolean startService) {
        final Intent intent = new Intent(this, BaseNotificationListener.class);
        // The same intent is used to start and to stop; the reason extra records the new state,
        // for example "check preference:false".
        intent.putExtra(LuckyMoneyConstants.KEY_REASON, "check preference:" + startService);
        if (startService) {
            LogHelper.debug(TAG, "startService for user enable alert");
            startService(intent);
        } else {
            LogHelper.debug(TAG, "stopService for user disable alert");
            // The secure listener list is edited before stopService is called.
            setNotifacationListeners();
            stopService(intent);
        }
    }

    /**
     * Check whether Activity exists or not
     *
     * @param context
     * @param intent
     * @param packageName
     * @return
     */
    public boolean isIntentExist(Context context, Intent intent, String packageName) {
        // When packageName is non-empty, the caller's intent is changed in place to target that
        // package.
        if (null == context) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        // Any matching activity at all counts as existing.
        if ((null != list) && (list.size() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for installed applications, otherwise returns false
     *
     * @param context
     * @param pakageName
     * @return
     */
    public boolean isInstalledPackage(Context context, String pakageName) {
        PackageManager pManager;

        try {
            pManager = context.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(pakageName, 0);

            if (pInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.error(TAG, "name not found exception");
        }
        return false;
    }

    /**
     * Jump to the WeChat shake activity
     */
    public void startShoopAgainActivity() {
        // Tries, in order, the lucky shake screen, the report screen, and finally the store page
        // with a toast saying an update is needed; if the app is missing, it goes straight to the
        // store page.
        if (isInstalledPackage(this, WEIXIN_PACKAGE)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(WEIXIN_PACKAGE,
                    SHAKE_LUCKY_ACTIVITY));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Fallback intent to the shake report activity
            Intent reportIntent = new Intent();
            reportIntent.setComponent(new ComponentName(WEIXIN_PACKAGE,
                    SHAKE_REPORT_ACTIVITY));
            reportIntent.addCategory(Intent.CATEGORY_DEFAULT);
            reportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Prefer the shake lucky activity, then the shake report activity, else open the store page
            if (isIntentExist(this, intent, WEIXIN_PACKAGE)) {
                this.startActivity(intent);
            } else if (isIntentExist(this, reportIntent, WEIXIN_PACKAGE)) {
                this.startActivity(reportIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                callAppDetail(WEIXIN_PACKAGE);
                Toast.makeText(this, R.string.weixin_need_update, Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            callAppDetail(WEIXIN_PACKAGE);
            Toast.makeText(this, R.string.weixin_not_found, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Jump to the market details page of the application
     *
     * @param packageName
     */
    private void callAppDetail(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        StringBuilder data = new StringBuilder("market://details?id=");
        data.append(packageName);
        intent.setData(Uri.parse(data.toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Started for the user given by getCurrentOrSelfUserHandle.
        ContextEx.startActivityAsUser(this, intent, null, UserHandleEx.getCurrentOrSelfUserHandle());
    }

    private void setNotifacationListeners() {

        // Returns at once unless the SDK number equals KITKAT (19), which includes the parse
        // fallback.
        if (getSDKVersionNumber() != Build.VERSION_CODES.KITKAT) return;
        final ComponentName listenerComponentName = new ComponentName(this.getApplicationContext().getPackageName(), BaseNotificationListener.class.getName());

        // Reads an int named ENABLE_LUCKY_MONEY_ALERT from a prefs file of the same name; a
        // missing value counts as 1.
        mEnableAlertSharedPreferences = getSharedPreferences(ENABLE_LUCKY_MONEY_ALERT, MODE_PRIVATE);
        // A stored 0 removes this component from the colon-separated secure setting; any other
        // value adds it.
        if (mEnableAlertSharedPreferences != null && mEnableAlertSharedPreferences.getInt(ENABLE_LUCKY_MONEY_ALERT, 1) == 0) {
            String notListenerEnabled = Settings.Secure.getString(this.getApplicationContext()
                            .getContentResolver(),
                    ENABLED_NOTIFICATION_LISTENERS);

            String[] notListenerNamesList = null;
            String enabledNotListenersEx = "";

            if (notListenerEnabled != null && !"".equals(notListenerEnabled)) {

                notListenerNamesList = notListenerEnabled.split(":");

                StringBuilder enabledNotListeners = new StringBuilder();
                // Example: for "a/.X:p/.L:b/.Y" with own component "p/.L", the loop builds
                // ":a/.X:b/.Y" and the leading colon is stripped, giving "a/.X:b/.Y".
                for (String notListenerName : notListenerNamesList) {
                    if (!listenerComponentName.flattenToString().equals(
                            notListenerName)) {
                        enabledNotListeners.append(':');
                        enabledNotListeners.append(notListenerName);
                    }
                }
                enabledNotListenersEx = enabledNotListeners.toString();
                if (enabledNotListenersEx.startsWith(":")) {
                    enabledNotListenersEx = enabledNotListenersEx.substring(1);
                }

                // Written even when nothing was removed; if this component was the only entry, an
                // empty string is stored.
                Settings.Secure.putString(this.getApplicationContext()
                                .getContentResolver(),
                        ENABLED_NOTIFICATION_LISTENERS,
                        enabledNotListenersEx);
            }

        } else {

            String enabledNotificationListeners = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);

            if (enabledNotificationListeners != null && !"".equals(enabledNotificationListeners)) {
                // Matches a substring of the whole setting, not a single entry; the component is
                // appended after a colon.
                if (!enabledNotificationListeners.contains(listenerComponentName.flattenToString())) {
                    Settings.Secure.putString(this.getApplicationContext().getContentResolver(), ENABLED_NOTIFICATION_LISTENERS, enabledNotificationListeners + ":" + listenerComponentName.flattenToString());
                } else {
                    LogHelper.debug(TAG, "stopService for user disable alert");
                }
            } else {

                // A null or empty setting becomes this component alone.
                Settings.Secure.putString(this.getApplicationContext()
                                .getContentResolver(),
                        ENABLED_NOTIFICATION_LISTENERS,
                        listenerComponentName.flattenToString());
            }
        }

    }

    private boolean checkFirstStart() {

        mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // A missing flag counts as a first run. Nothing in this activity sets it to false, so the
        // redirect repeats until some other code stores false.
        if (mDefaultPrefs != null && mDefaultPrefs.getBoolean("is_first_in_flag", true)) {
            Intent intent = new Intent();
            intent.setClass(LuckyMoneyActivity.this, LuckyMoneyGuideActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * check whether confirm to cancel permission before 48h
     *
     * @param cancelWindow
     * @return
     */
    private boolean checkCancelTimeWindow(String cancelWindow) {

        // Reassigns the shared field on every call, so the request methods that follow write their
        // stamps to this file.
        mPreCancelAlertTimeSharedPreferences = getSharedPreferences(CANCEL_ALERT_TIME, MODE_PRIVATE);
        // Without the prefs file the prompt is always allowed.
        if (mPreCancelAlertTimeSharedPreferences == null) {
            LogHelper.error(TAG, "create cancel alert time sharedpreferences xml file failed.");
            return true;
        }

        // A missing key gives 0, meaning no prompt has been stamped yet, so the prompt is allowed.
        Long cancelAlertTime = mPreCancelAlertTimeSharedPreferences.getLong(cancelWindow, 0);
        LogHelper.debug(TAG, cancelWindow + " pre cancel timestamp is " + cancelAlertTime.toString());
        Long currentTime = System.currentTimeMillis();

        // Example: stamp 1,000,000 and now 173,800,001 gives 172,800,001 > 172,800,000, so the
        // prompt is allowed; exactly 48 hours later it is not yet allowed.
        if (cancelAlertTime == 0 || currentTime - cancelAlertTime > ALERT_THRESHOLD) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if overlay drawing is already allowed, as it always is before SDK 23, where
     * canDrawOverlays does not exist and the permission is granted at install. Otherwise it stamps
     * the prompt time, shows the dialog and returns false, because the user's choice is not known
     * yet. The stamp is written when the dialog is shown, so the 48-hour wait starts whether the
     * user confirms or cancels.
     */
    private boolean requestSystemAlertWindowPermissionIfRequired() {
        if (getSDKVersionNumber() >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The field is set by checkCancelTimeWindow, which onResume calls before this method.
            if (mPreCancelAlertTimeSharedPreferences != null) {
                SharedPreferences.Editor editor = mPreCancelAlertTimeSharedPreferences.edit();
                editor.putLong(KEY_CANCEL_WINDOW_PERMISSION_TIME, System.currentTimeMillis());
                LogHelper.debug(TAG, "refresh cancel_window_permission_time");
                // commit writes synchronously, so the stamp is saved before the dialog appears.
                editor.commit();
            }
            DialogInterface.OnClickListener confirmOpenSettings = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The "package:" URI opens the overlay setting for this package directly.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogHelper.error(TAG, "startActivity failed to startActivity, ActivityNotFoundException");
                    }
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(R.string.overlay_permission_message)
                    .setPositiveButton(R.string.confirm_button, confirmOpenSettings)
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    }).create().show();
            return false;
        }
        return true;
    }

    private boolean requestNotificationPermissionIfRequired() {
        // Same pattern as the overlay request, but with no SDK check. It stamps
        // KEY_CANCEL_NOTIFY_PERMISSON_TIME when the dialog is shown and returns false until the
        // listener appears in the secure setting.
        if (!isNotificationServiceEnabled()) {
            if (mPreCancelAlertTimeSharedPreferences != null) {
                SharedPreferences.Editor editor = mPreCancelAlertTimeSharedPreferences.edit();
                editor.putLong(KEY_CANCEL_NOTIFY_PERMISSON_TIME, System.currentTimeMillis());
                LogHelper.debug(TAG, "refresh cancel_notify_permission_time");
                editor.commit();
            }

            DialogInterface.OnClickListener confirmOpenSettings = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // Opens the general notification-listener list; no package is preselected.
                    Intent openSettingIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                    openSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(openSettingIntent);
                    } catch (ActivityNotFoundException e) {
                        LogHelper.error(TAG, "startActivity failed to startActivity, ActivityNotFoundException");
                    }
                }
            };

            new AlertDialog.Builder(this)
                    .setMessage(R.string.Notification_permission_message)
                    .setPositiveButton(R.string.confirm_button, confirmOpenSettings)
                    .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Do nothing
                        }
                    }).create().show();
            return false;
        }
        return true;
    }

    /**
     * check whether NotificationService is enabled
     *
     * @return
     */
    private boolean isNotificationServiceEnabled() {
        final ComponentName listenerComponentName = new ComponentName(this.getApplicationContext().getPackageName(), BaseNotificationListener.class.getName());
        String enabledNotificationListeners = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (enabledNotificationListeners != null && !"".equals(enabledNotificationListeners)) {
            // Each entry is compared exactly, so "p/.L2" does not match "p/.L". The add path in
            // setNotifacationListeners uses a substring check instead.
            final String[] listeners = enabledNotificationListeners.split(":");
            for (String listener : listeners) {
                if (listenerComponentName.flattenToString().equals(listener)) {
                    return true;
                }
            }
        }
        return false;
    }

}
