/*
 * Turns status-bar notifications from two chat packages into WechatMessage or QQMessage objects
 * and hands them to a Pipeline on the main looper. onStartCommand does one-time setup, guarded by
 * the static isRunning flag: it registers a permission-protected config receiver, reads the sound
 * preference, restores QQ group info, cycles the listener component, starts call-state tracking
 * and builds the Pipeline with an inline BaseConfiguration. A notification is dropped while the
 * stored alert switch is 0 or a call is not idle. It is cancelled when the Pipeline judges its
 * message valid. setServiceStoped, run from onDestroy, undoes that setup and clears the flag.
 */
package com.huawei.luckymoney;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.luckymoney.controller.Pipeline;
import com.huawei.luckymoney.model.Message;
import com.huawei.luckymoney.model.QQMessage;
import com.huawei.luckymoney.model.WechatMessage;
import com.huawei.luckymoney.utils.LogHelper;
import com.huawei.luckymoney.utils.LuckyMoneyConstants;
import com.huawei.luckymoney.utils.QQGroupCollector;
import com.huawei.luckymoney.view.HandsUpMessageView;
import com.huawei.luckymoney.view.MessageView;
import com.huawei.systemmanager.notificationmanager.HwNotificationListenerEx;

import java.util.HashSet;
import java.util.Set;

public class BaseNotificationListener extends NotificationListenerService {

    /**
     * Secure settings key whose value is a colon-separated list of flattened listener component
     * names.
     */
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    /**
     * Serves both as the private preference file name and as the int key inside it; 0 turns alerts
     * off, while a missing key counts as 1 (on).
     */
    protected static final String ENABLE_LUCKY_MONEY_ALERT = "enable_lucky_money_alert";

    private static final String TAG = "BaseNotificationListener";
    /**
     * Written only through setCallState by CallStateListener and read in onNotificationPosted. It
     * starts at 0, which is CALL_STATE_IDLE, so notifications pass until a call is reported.
     */
    private static int callState;
    /**
     * True from the end of onStartCommand setup until setServiceStoped; BootReceiver reads it so
     * it does not start the service again. A new process starts with it false, so setup runs
     * again.
     */
    private static boolean isRunning;
    private final char ENABLED_ACCESSIBILITY_SERVICES_SEPARATOR = ':';
    private final TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(
            ENABLED_ACCESSIBILITY_SERVICES_SEPARATOR);

    private final Set<ComponentName> mInstalledServices = new HashSet<ComponentName>();

    private Context mContext;

    /**
     * Pipeline processing is posted here so it runs on the main thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private Pipeline mPipeline = null;
    private TelephonyManager mPhoneManager = null;
    private PhoneStateListener mPhoneListener = null;
    private SharedPreferences mEnableAlertSharedPreferences;
    private SharedPreferences.Editor mEnableLuckyMoneyAlertEditor;
    private SharedPreferences mDefaultPrefs;
    /**
     * Read by the inline configuration every time needPlaySource is asked, so a change made by the
     * receiver applies to the next message without rebuilding the Pipeline.
     */
    private boolean mIsNeedPlaySound = false;
    private BroadcastReceiver mConfigChangedReceiver = new LuckyConfigChangedReceiver();

    public BaseNotificationListener() {
        super();
    }

    /**
     * Parses the string form of the SDK level; if it is not a number the KITKAT default is kept,
     * so callers treat that device as KITKAT.
     */
    public static int getSDKVersionNumber() {
        int sdkVersion = Build.VERSION_CODES.KITKAT;
        try {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            LogHelper.debug(TAG, "Current SDK version: " + sdkVersion);
        } catch (NumberFormatException e) {
        }
        return sdkVersion;
    }

    public static boolean checkRunning() {
        return isRunning;
    }

    public static void setRunningState(boolean v) {
        isRunning = v;
    }

    public static int getCallState() {
        return callState;
    }

    public static void setCallState(int state) {
        callState = state;
    }

    @Override
    public void onListenerConnected() {
        LogHelper.debug(TAG, "Listener Connected");
    }

    /**
     * The body runs only when isRunning is false; START_STICKY asks the system to restart the
     * service after its process is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.debug(TAG, "onStartCommand");

        if (checkRunning() == false) {
            mContext = getApplicationContext();
            IntentFilter intentFilter = new IntentFilter(LuckyMoneyConstants.ACTION_LUCKY_CONFIG_CHANGED);
            // Only senders holding PERMISSION_LUCKY_CONFIG_CHANGED can deliver this action to the
            // receiver.
            registerReceiver(mConfigChangedReceiver, intentFilter,
                    LuckyMoneyConstants.PERMISSION_LUCKY_CONFIG_CHANGED, null);
            mDefaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (mDefaultPrefs != null){
                //get sound enable state
                mIsNeedPlaySound = mDefaultPrefs.getBoolean("setting_enable_sound_alert",
                        true);
                LogHelper.debug(TAG, "setting enable sound alert: " + mIsNeedPlaySound);
            }
            // onNotificationPosted and setNotifacationListeners read the alert switch from this
            // file; both skip the check while the field is still null.
            mEnableAlertSharedPreferences = getSharedPreferences(ENABLE_LUCKY_MONEY_ALERT, MODE_PRIVATE);
            QQGroupCollector.restoreGroupInfosFromSharedPreference(getApplicationContext());
            toggleNotificationListenerService();
            updatetask();
            // Set last, so the flag turns true only after every setup step above has run.
            setRunningState(true);
        } else {
            LogHelper.debug(TAG, "the listener service already running");
        }
        return START_STICKY;
    }

    /**
     * Disables and then re-enables this listener component; DONT_KILL_APP keeps the process
     * running through both changes.
     */
    private void toggleNotificationListenerService() {
        PackageManager pm = getApplicationContext().getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                BaseNotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(),
                BaseNotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        LogHelper.debug(TAG, "Listener Reconnected");
    }

    /**
     * Gets the TelephonyManager, registers CallStateListener for call-state changes and builds the
     * Pipeline. The configuration is fixed except for the sound switch.
     */
    private void updatetask() {
        Object object = getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (object instanceof TelephonyManager) {
            mPhoneManager = (TelephonyManager) object;
        }
        mPhoneListener = new CallStateListener();
        mPhoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        mPipeline = new Pipeline(new BaseConfiguration(getApplicationContext()) {

            @Override
            public NotifyType getNotifyType() {
                return NotifyType.NOTIFICATION;
            }

            @Override
            public Integer getSoundId() {
                return R.raw.luckymoney_sound;
            }

            @Override
            public boolean needWakeUp() {
                return true;
            }

            @Override
            public MessageView getView() {
                // The view is obtained for this configuration object, so
                // HandsUpMessageView.instance receives the settings it will use.
                return HandsUpMessageView.instance(this);
            }

            @Override
            public boolean needPlaySource() {
                //get sound enable state
                return mIsNeedPlaySound;
            }

            @Override
            public boolean justForGroupMessage() {
                return true;
            }
        });
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogHelper.debug(TAG, "ontaskremoved");
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        LogHelper.debug(TAG, "ondestroy");
        setServiceStoped("onDestroy");
        super.onDestroy();
    }

    private void killSelf(String reason) {
        LogHelper.debug(TAG, "kill process" + reason);
    }

    /**
     * Does nothing unless isRunning is set, so a second call finds nothing to tear down. A
     * RemoteException from the unregister call is only logged, and the remaining teardown still
     * runs.
     */
    private void setServiceStoped(String reason) {
        if (checkRunning()) {
            if (getSDKVersionNumber() != Build.VERSION_CODES.KITKAT) {
                try {
                    new HwNotificationListenerEx().unregisterAsSystemService(this);
                } catch (RemoteException e) {
                    LogHelper.debug(TAG, "RemoteException !");
                }
            }
            if (mPipeline != null) {
                mPipeline.destroy();
                mPipeline = null;
            }
            if (mPhoneManager != null && mPhoneListener != null) {
                // LISTEN_NONE stops CallStateListener callbacks; the static callState keeps its
                // last value.
                mPhoneManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
            }
            if (mConfigChangedReceiver != null) {
                unregisterReceiver(mConfigChangedReceiver);
            }

            // Cleared so the next onStartCommand repeats the full setup.
            setRunningState(false);
            LogHelper.debug(TAG, "service stopped !");
            killSelf(reason);
        }
    }

    /**
     * Handles a posted notification in this order: the alert switch, then the call state, then
     * building the message, then queuing it, then deciding whether to cancel it.
     */
    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        if (mEnableAlertSharedPreferences != null) {
            int enableLuckyMoneyAlert = mEnableAlertSharedPreferences.getInt(
                    ENABLE_LUCKY_MONEY_ALERT, 1);
            if (enableLuckyMoneyAlert == 0) {
                return;
            }
        }
        // A ringing or off-hook state suppresses all handling until the call returns to idle.
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        final String packageName = sbn.getPackageName();
        // Returns null for every other package, and such notifications are ignored.
        final Message message = constructAppMessage(packageName, sbn.getId(), sbn.getTag(),
                sbn.getNotification());
        if (message != null) {
            // Processing is queued rather than run here. The Runnable checks mPipeline again
            // because setServiceStoped may set it to null before the Runnable runs.
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mPipeline == null){
                        return;
                    }
                    mPipeline.process(message);
                }
            });
            // The cancel decision is made straight away, independent of when the queued process
            // call runs. A notification whose message the Pipeline judges valid is removed by its
            // key.
            if (mPipeline != null && mPipeline.isLuckyMoneyValid(message)) {
                LogHelper.debug(TAG, "cancelNotification");
                cancelNotification(sbn.getKey());
            } else {
                LogHelper.debug(TAG, "not cancel notification");
            }
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        LogHelper.debug(TAG, "Notification removed");
    }

    private Message constructAppMessage(String packageName, int id, String tag, Notification o) {
        // Matches exact package names. For the second package the message is also passed to
        // QQGroupCollector before it is returned.
        if ("com.tencent.mm".equals(packageName)) {
            return new WechatMessage(getApplicationContext(),
                    new com.huawei.luckymoney.model.Notification(packageName, id, tag, o));
        } else if ("com.tencent.mobileqq".equals(packageName)) {
            QQMessage msg = new QQMessage(getApplicationContext(),
                    new com.huawei.luckymoney.model.Notification(packageName, id, tag, o));
            QQGroupCollector.collect(getApplicationContext(), msg);
            return msg;
        } else {
            return null;
        }
    }

    /**
     * Acts only when the SDK level reads as KITKAT. It adds this component's flattened name to the
     * enabled-listener setting or removes it, depending on the stored alert switch.
     */
    public void setNotifacationListeners() {
        boolean ON = true;
        boolean OFF = false;

        if (getSDKVersionNumber() != Build.VERSION_CODES.KITKAT) {
            return;
        }
        ComponentName cn = new ComponentName(getApplicationContext().getPackageName(),
                this.getClass().getCanonicalName());
        String flat = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        // Stays ON when the preference file is not loaded or the key is absent; only a stored 0
        // turns it OFF.
        boolean set = ON;
        if (mEnableAlertSharedPreferences != null) {
            int enableLuckyMoneyAlert = mEnableAlertSharedPreferences.getInt(
                    ENABLE_LUCKY_MONEY_ALERT, 1);
            if (enableLuckyMoneyAlert == 0) {
                set = OFF;
            }
        }
        if (set) {
            if (flat != null && !"".equals(flat)) {
                // The check is a substring match, so a name found anywhere in the list leaves the
                // setting unchanged.
                if (!flat.contains(cn.flattenToString())) {
                    flat = flat + ":" + cn.flattenToString();
                    Settings.Secure.putString(getApplicationContext().getContentResolver(),
                            ENABLED_NOTIFICATION_LISTENERS, flat);
                } else {
                    LogHelper.info(TAG, "setNotifacationListeners");
                }
            } else {
                // A null or empty list is replaced by this component alone.
                Settings.Secure.putString(getApplicationContext().getContentResolver(),
                        ENABLED_NOTIFICATION_LISTENERS, cn.flattenToString());
            }
        } else {
            if (flat != null && !"".equals(flat)) {
                String val = "";

                // Example: for "x/A:pkg/Cls:y/B", removing "pkg/Cls" builds ":x/A:y/B", and
                // stripping the leading colon gives "x/A:y/B". If only this component was listed,
                // an empty string is written.
                String[] names = flat.split(":");

                for (String entry : names) {
                    if (!cn.flattenToString().equals(entry)) {
                        val += ":" + entry;
                    }
                }
                if (val.startsWith(":")) {
                    val = val.substring(1);
                }

                Settings.Secure.putString(getApplicationContext().getContentResolver(),
                        ENABLED_NOTIFICATION_LISTENERS, val);
            }
        }
    }

    /**
     * Applies config broadcasts: the alert switch is stored and the listener setting updated, and
     * the sound switch is applied to mIsNeedPlaySound. Either extra may be present alone.
     */
    private final class LuckyConfigChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (LuckyMoneyConstants.ACTION_LUCKY_CONFIG_CHANGED.equals(action)) {
                    //handle lucky money enabled/disabled changed
                    if (intent.hasExtra(LuckyMoneyConstants.KEY_LUCKYMONEY_ENABLED)) {
                        int enabled = intent.getIntExtra(LuckyMoneyConstants.KEY_LUCKYMONEY_ENABLED, 1);
                        LogHelper.debug(TAG, "receive Luckymoney Enabled:" + enabled);
                        mEnableLuckyMoneyAlertEditor = mEnableAlertSharedPreferences.edit();
                        mEnableLuckyMoneyAlertEditor.putInt(
                                ENABLE_LUCKY_MONEY_ALERT, enabled);
                        // commit writes synchronously, so setNotifacationListeners on the next
                        // line reads the new value.
                        mEnableLuckyMoneyAlertEditor.commit();
                        setNotifacationListeners();
                    }
                    //handle lucky money sound enabled/disabled changed
                    if (intent.hasExtra(LuckyMoneyConstants.KEY_LUCKYMONEY_SOUND_ENABLED)) {
                        int soundEnabled = intent.getIntExtra(
                                LuckyMoneyConstants.KEY_LUCKYMONEY_SOUND_ENABLED, 1);
                        LogHelper.debug(TAG, "receive Luckymoney Sound Enabled:"
                                + soundEnabled);
                        // Only 1 enables sound; any other value, such as 0 or 2, disables it.
                        mIsNeedPlaySound = soundEnabled == 1;
                    }
                }
            }
        }
    }

    /**
     * Static, so it holds no service reference and stores the state through the static
     * setCallState.
     */
    private static class CallStateListener extends PhoneStateListener {
        CallStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            LogHelper.debug(TAG, "onCallStateChanged from " + getCallState() + " to " + state);
            setCallState(state);
        }
    }
}
