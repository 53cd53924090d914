/*
 * Decides whether an incoming Message is a lucky-money alert and, if so, runs the alert steps in a
 * fixed order. It shows the configured MessageView, updates the counters in UserSettings and fires
 * their UI callback, then plays the configured sound and wakes the screen. For the two
 * NOTIFICATION_AND_* types it finally sends the message's PendingIntent. One SoundPool is created
 * per Pipeline, and a sound plays only once its asynchronous load completes. mSampleLoadId carries
 * the loaded sample between that callback, the next process call and destroy, which releases the
 * pool at the end of the Pipeline's life.
 */
package com.huawei.luckymoney.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.PowerManager;

import com.huawei.luckymoney.BaseConfiguration;
import com.huawei.luckymoney.model.Message;
import com.huawei.luckymoney.utils.LogHelper;
import com.huawei.luckymoney.utils.UserSettings;
import com.huawei.luckymoney.view.MessageView;

public class Pipeline {
    private static final String TAG = "Pipeline";
    private static final boolean DEBUG = true;
    private static final int MAX_STREAM_COUNT = 8;
    private static final int ALERT_REPEAT_TIMES = 0;
    private static final float ALERT_VOLUME = 1.0f;
    private static final int DEFAULE_CODE = -1;

    private BaseConfiguration mConfiguration;
    private SoundPool mSoundPool = null;
    /**
     * Id of the last sample loaded successfully, or DEFAULE_CODE when none is loaded or the last
     * load failed; it is unloaded before the next load and on destroy.
     */
    private int mSampleLoadId = DEFAULE_CODE;

    public Pipeline(BaseConfiguration configuration) {
        mConfiguration = configuration;
        // ALERT_REPEAT_TIMES fills the srcQuality slot here and the loop slot in play, where 0
        // means the sound plays once.
        mSoundPool = new SoundPool(MAX_STREAM_COUNT, AudioManager.STREAM_NOTIFICATION, ALERT_REPEAT_TIMES);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // A nonzero status means the load failed; the id is reset so nothing later unloads
                // a sample that never loaded.
                if (status != 0) {
                    LogHelper.error(TAG, "Load sample failed, sample id: " + sampleId + ", status: " + status);
                    mSampleLoadId = DEFAULE_CODE;
                    return;
                } else {
                    LogHelper.debug(TAG, "Load sound res success, sample id: " + sampleId);
                }
                mSampleLoadId = sampleId;
                soundPool.play(sampleId, ALERT_VOLUME, ALERT_VOLUME, 1, ALERT_REPEAT_TIMES, 1.0f);
            }
        });
    }

    public void destroy() {
        if (mSoundPool != null) {
            if (mSampleLoadId != DEFAULE_CODE) {
                mSoundPool.unload(mSampleLoadId);
                mSampleLoadId = DEFAULE_CODE;
            }
            mSoundPool.release();
        }
    }

    /**
     * True only when a notify type other than NONE is set, the message carries money, and the
     * message is from a group whenever the configuration asks for group messages only; the first
     * failing check returns false.
     */
    public boolean isLuckyMoneyValid(Message message) {
        BaseConfiguration.NotifyType notifyType = mConfiguration.getNotifyType();
        if (DEBUG) {
            LogHelper.debug(TAG, "notifyType" + notifyType);
        }
        if (notifyType == null || notifyType == BaseConfiguration.NotifyType.NONE) {
            if (DEBUG) {
                LogHelper.debug(TAG, "Ignore the message, the switch is closed");
            }
            return false;
        }
        if (!message.isMoney()) {
            if (DEBUG) {
                LogHelper.debug(TAG, "Ignore the message, it's normal message");
            }
            return false;
        }
        if (mConfiguration.justForGroupMessage() && !message.isGroupMessage()) {
            if (DEBUG) {
                LogHelper.debug(TAG, "Ignore the message, not a group chat");
            }
            return false;
        }
        return true;
    }

    public void process(Message message) {
        if (DEBUG) {
            LogHelper.debug(TAG, "Receive the message");
        }
        if (!isLuckyMoneyValid(message)) {
            return;
        }
        // Without a view nothing else happens: no counter update, sound, wake-up or action.
        MessageView view = mConfiguration.getView();
        if (view == null) {
            return;
        }
        view.show(message);
        UserSettings userSettings = UserSettings.getInstance(mConfiguration.context());
        // set counters
        int luckyCountFrom = userSettings.getLuckyCountFrom(message.getId());
        userSettings.setLuckyCountFrom(message.getId(), luckyCountFrom + 1);
        String maxSource = userSettings.getLuckyMaxSource();
        if (luckyCountFrom + 1 > userSettings.getLuckyCountFrom(maxSource)) {
            userSettings.setLuckyMaxSource(message.getId());
        }
        // The running total is read back after saving, so the callback gets the stored value
        // together with the current top id.
        long luckyMoneyCount = userSettings.getWarningLuckyMoneyCount() + 1;
        userSettings.setWarningLuckyMoneyCount(luckyMoneyCount);
        userSettings.excUIupdateCallback(userSettings.getWarningLuckyMoneyCount(), userSettings.getLuckyMaxSource());
        // handle sound
        if (DEBUG) {
            LogHelper.debug(TAG, "Need play sound: " + mConfiguration.needPlaySource());
        }
        if (mConfiguration.needPlaySource()) {
            Integer soundId = mConfiguration.getSoundId();
            if (DEBUG) {
                LogHelper.debug(TAG, "Play sound id: " + soundId);
            }
            if (soundId != null && mSoundPool != null) {
                // Only one sample is kept loaded: the previous one is unloaded before the new one
                // is loaded, and the load listener plays it.
                if (mSampleLoadId != DEFAULE_CODE) {
                    mSoundPool.unload(mSampleLoadId);
                }
                mSoundPool.load(mConfiguration.context(), soundId, 0);
            }
        }
        // handle wake
        if (mConfiguration.needWakeUp()) {
            wakeScreen(mConfiguration.context());
        }
        // handle action
        BaseConfiguration.NotifyType notifyType = mConfiguration.getNotifyType();
        // Only the open and find types send the message's action; a cancelled PendingIntent just
        // ends processing.
        switch (notifyType) {
            case NOTIFICATION_AND_OPEN:
            case NOTIFICATION_AND_FIND:
                try {
                    PendingIntent action = message.getAction();
                    if (action != null) {
                        action.send();
                    }
                    if (DEBUG) {
                        LogHelper.debug(TAG, "Accept the message, open conversation");
                    }
                } catch (PendingIntent.CanceledException exception) {
                    if (DEBUG) {
                        LogHelper.debug(TAG, "PendingIntent message canceledException");
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void wakeScreen(Context context) {
        Object obj = context.getSystemService(Context.POWER_SERVICE);
        if (obj instanceof PowerManager) {
            PowerManager powerManager = (PowerManager) obj;
            PowerManager.WakeLock wakeLock = powerManager
                    .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            wakeLock.acquire();
            wakeLock.release();
        }
    }
}
