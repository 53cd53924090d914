/*
 * Drives the notification listener end to end under Robolectric. Each test posts notifications
 * through Launch.post, which also runs the main looper. It then checks the banner text, the
 * counters kept in UserSettings, the sound, the wake lock and whether the notification stays
 * active. ListenerFixture resets statics and starts a fresh listener before every test, so all
 * counts start at zero. The last two tests cover the service's own lifecycle: a repeated
 * onDestroy, and the broadcasts that start it again.
 */
package com.huawei.luckymoney;

import static com.huawei.luckymoney.Launch.bannerText;
import static com.huawei.luckymoney.Launch.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.huawei.luckymoney.utils.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BaseNotificationListenerTest extends ListenerFixture {
    /**
     * Matches on the key, which is how the listener service identifies a notification, rather than
     * on the object instance.
     */
    private boolean isActive(StatusBarNotification sbn) {
        for (StatusBarNotification active : listener.getActiveNotifications()) {
            if (active.getKey().equals(sbn.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An ignored message must leave no banner, add no counted alert, and keep its notification
     * active instead of cancelling it as an alert does.
     */
    private void assertIgnored(String packageName, String title, String text) {
        StatusBarNotification sbn = post(listener, packageName, title, text, null);
        assertNull(bannerText());
        assertEquals(0, UserSettings.getInstance(app).getWarningLuckyMoneyCount());
        assertTrue(isActive(sbn));
    }

    @Test
    public void wechatGroupLuckyMoneyAlerts() {
        // A group message, with a sender before the keyword, must trigger every effect at once.
        StatusBarNotification sbn = post(listener, "com.tencent.mm", "Team", "Tom: [微信红包]恭喜发财", null);

        assertEquals("收到Team红包", bannerText());
        UserSettings settings = UserSettings.getInstance(app);
        assertEquals(1, settings.getLuckyCountFrom("Team"));
        assertEquals(1, settings.getWarningLuckyMoneyCount());
        assertEquals("Team", settings.getLuckyMaxSource());
        assertTrue(Launch.soundPlayed(listener));
        // The newest wake lock carries the tag Pipeline, which ties it to the alert path.
        assertEquals("Pipeline", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        // The alerted notification has been cancelled, so its key is gone from the active list.
        assertFalse(isActive(sbn));
    }

    @Test
    public void otherMessagesAreIgnored() {
        // Three misses: a group message without the keyword, the keyword in a private chat with no
        // sender prefix, and the right text from a package other than com.tencent.mm.
        assertIgnored("com.tencent.mm", "Team", "Tom: 晚上一起吃饭");
        assertIgnored("com.tencent.mm", "Tom", "[微信红包]恭喜发财");
        assertIgnored("com.example.chat", "Team", "Tom: [微信红包]恭喜发财");
    }

    @Test
    public void callInProgressIsIgnored() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook, meaning a call in progress, suppresses the alert. Returning to idle lets the
        // identical notification through, so the check follows the live call state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertIgnored("com.tencent.mm", "Team", "Tom: [微信红包]恭喜发财");

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        post(listener, "com.tencent.mm", "Team", "Tom: [微信红包]恭喜发财", null);
        assertEquals(1, UserSettings.getInstance(app).getWarningLuckyMoneyCount());
    }

    @Test
    public void storedAlertSwitchOffIsIgnored() {
        // Storing 0 under this file and key turns alerts off without the settings screen being
        // involved.
        app.getSharedPreferences("enable_lucky_money_alert", Context.MODE_PRIVATE).edit()
                .putInt("enable_lucky_money_alert", 0).commit();
        assertIgnored("com.tencent.mm", "Team", "Tom: [微信红包]恭喜发财");
    }

    @Test
    public void topSourceIsTheConversationWithMostAlerts() {
        post(listener, "com.tencent.mm", "A", "Tom: [微信红包]1", null);
        post(listener, "com.tencent.mm", "A", "Tom: [微信红包]2", null);
        post(listener, "com.tencent.mm", "B", "Tom: [微信红包]3", null);
        post(listener, "com.tencent.mm", "B", "Tom: [微信红包]4", null);
        UserSettings settings = UserSettings.getInstance(app);
        // Worked example: A reaches 2 first, then B ties at 2, and A keeps the top spot. A tie
        // does not move it; B only takes over once it reaches 3.
        assertEquals("A", settings.getLuckyMaxSource());

        post(listener, "com.tencent.mm", "B", "Tom: [微信红包]5", null);
        assertEquals("B", settings.getLuckyMaxSource());
        // The total counts every alert across conversations: 2 for A plus 3 for B gives 5.
        assertEquals(5, settings.getWarningLuckyMoneyCount());
    }

    @Test
    public void destroyTearsDownOnce() {
        assertTrue(BaseNotificationListener.checkRunning());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Called twice on purpose: the second call must do nothing, leaving exactly one unbind
        // request.
        listener.onDestroy();
        listener.onDestroy();

        assertFalse(BaseNotificationListener.checkRunning());
        assertEquals(1, shadowOf(listener).getUnbindRequestCount());
        // Teardown also unregisters the config-changed receiver and leaves no phone state events
        // being listened for.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.huawei.action.lucky.CONFIG_CHANGED")));
        assertEquals(0, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void bootStartsTheServiceWhenOnAndNotRunning() {
        // While the running flag is false and alerts are on, each of these broadcasts must start
        // the service.
        BaseNotificationListener.setRunningState(false);
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "android.net.wifi.WIFI_STATE_CHANGED",
                "android.intent.action.SIM_STATE_CHANGED"}) {
            app.sendBroadcast(new Intent(action));
            Launch.idle();
            assertEquals(BaseNotificationListener.class.getName(),
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        }

        // A boot broadcast must start nothing when the service already runs or when the alert
        // preference is off, so the queue of started services stays empty.
        BaseNotificationListener.setRunningState(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        BaseNotificationListener.setRunningState(false);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("setting_enable_lucky_money_alert", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Launch.idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
