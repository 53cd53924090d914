/*
 * Exercises the main settings screen and the screens it leads to, under Robolectric. Each test
 * resets statics and clears is_first_in_flag before opening the activity; grantPermissions is
 * called when a test needs the screen without permission prompts. The tests cover the logo's count
 * and top group and their live refresh, the divider by system version, the alert and sound
 * switches and their effect on a listener, the SDK 19 path that edits the enabled-listeners
 * setting, the 48-hour prompt limit, the battery-exemption guide, and the shake shortcut's
 * fallbacks.
 */
package com.huawei.luckymoney;

import static com.huawei.luckymoney.Launch.bannerText;
import static com.huawei.luckymoney.Launch.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.luckymoney.utils.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyActivityTest {
    private static final String LISTENER = "com.huawei.luckymoney/com.huawei.luckymoney.BaseNotificationListener";
    private Application app;

    @Before
    public void setUp() {
        Launch.reset();
        app = RuntimeEnvironment.getApplication();
        // With is_first_in_flag false, every test starts past the first-run state.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("is_first_in_flag", false).commit();
    }

    /** Grants both permissions, so that no prompt shows. */
    private void grantPermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        // Listing the listener's flattened component in this secure setting counts as granted
        // notification access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", LISTENER);
    }

    /**
     * Builds and sets up the activity, then runs the main looper for the work it posted.
     */
    private LuckyMoneyActivity open() {
        LuckyMoneyActivity activity = Robolectric.buildActivity(LuckyMoneyActivity.class).setup().get();
        Launch.idle();
        return activity;
    }

    private static String text(CustomLogoPreference logo, int id) {
        return ((TextView) logo.findViewById(id)).getText().toString();
    }

    /**
     * The two switch preference types are separate classes, hence the cast chosen by type. Idling
     * afterwards lets the click's follow-up work run.
     */
    private static void click(LuckyMoneyActivity activity, String key) {
        Object preference = activity.findPreference(key);
        View widget = preference instanceof CustomLinkSwitchPreference
                ? ((CustomLinkSwitchPreference) preference).findViewById(R.id.switchWidget)
                : ((CustomSwitchPreference) preference).findViewById(R.id.switchWidget);
        widget.performClick();
        Launch.idle();
    }

    @Test
    public void logoShowsCountAndTopGroupAndRefreshesWhileResumed() {
        grantPermissions();
        UserSettings.getInstance(app).setWarningLuckyMoneyCount(3);
        UserSettings.getInstance(app).setLuckyMaxSource("Team");
        ActivityController<LuckyMoneyActivity> controller = Robolectric.buildActivity(LuckyMoneyActivity.class).setup();
        CustomLogoPreference logo = (CustomLogoPreference) controller.get().findPreference("main_logo");
        // The expected text is built from the same lucky_count string resource the screen shows.
        assertEquals(app.getString(R.string.lucky_count, 3L), text(logo, R.id.alert_value));
        assertEquals("Team", text(logo, R.id.group_value));
        // Without the system version property set, the divider stays hidden.
        assertEquals(View.GONE, logo.findViewById(R.id.line).getVisibility());

        // While the activity is resumed, the settings callback updates the logo right away.
        UserSettings.getInstance(app).excUIupdateCallback(4, "Other");
        Launch.idle();
        assertEquals(app.getString(R.string.lucky_count, 4L), text(logo, R.id.alert_value));
        assertEquals("Other", text(logo, R.id.group_value));

        // After pause the callback no longer reaches the logo, so Late never replaces Other.
        controller.pause();
        UserSettings.getInstance(app).excUIupdateCallback(5, "Late");
        Launch.idle();
        assertEquals("Other", text(logo, R.id.group_value));
    }

    @Test
    public void dividerShowsFromEmui10() {
        // Version 9.1 hides the divider and 10.0 shows it. Each check opens a new activity so the
        // property is read afresh.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1.0");
        CustomLogoPreference logo = (CustomLogoPreference) open().findPreference("main_logo");
        assertEquals(View.GONE, logo.findViewById(R.id.line).getVisibility());

        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        logo = (CustomLogoPreference) open().findPreference("main_logo");
        assertEquals(View.VISIBLE, logo.findViewById(R.id.line).getVisibility());
    }

    @Test
    public void alertSwitchStartsAndStopsTheListener() {
        grantPermissions();
        LuckyMoneyActivity activity = open();
        // Opening the screen with permissions granted and the switch on starts the listener
        // service.
        assertEquals(BaseNotificationListener.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the test creates the listener
        // it posts to.
        BaseNotificationListener listener = Launch.startListener();

        // Turning the switch off stops the service and disables the sound switch. Posts to the
        // listener object that still exists then do nothing.
        click(activity, "setting_enable_lucky_money_alert");
        assertEquals(BaseNotificationListener.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(activity.findPreference("setting_enable_sound_alert").isEnabled());
        post(listener, "com.tencent.mm", "Team", "Tom: [微信红包]恭喜发财", null);
        assertNull(bannerText());
        assertEquals(0, UserSettings.getInstance(app).getWarningLuckyMoneyCount());

        // Turning it back on starts the service again and re-enables alerts on the same listener.
        click(activity, "setting_enable_lucky_money_alert");
        assertEquals(BaseNotificationListener.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.findPreference("setting_enable_sound_alert").isEnabled());
        post(listener, "com.tencent.mm", "Team", "Tom: [微信红包]恭喜发财", null);
        assertEquals(1, UserSettings.getInstance(app).getWarningLuckyMoneyCount());
    }

    @Test
    public void soundSwitchStopsTheAlertSound() {
        grantPermissions();
        LuckyMoneyActivity activity = open();
        BaseNotificationListener listener = Launch.startListener();

        // With sound off, the banner still shows but the sound is never played.
        click(activity, "setting_enable_sound_alert");
        post(listener, "com.tencent.mm", "Team", "Tom: [微信红包]恭喜发财", null);
        assertEquals("收到Team红包", bannerText());
        assertFalse(Launch.soundPlayed(listener));
    }

    @Test
    public void sdk19AlertSwitchEditsTheListenerSetting() {
        String sdk = Build.VERSION.SDK;
        // Build.VERSION.SDK is a shared static, so the finally block restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "19");
        try {
            // Other listeners on both sides show that only this app's entry is touched. Example:
            // a/.X:LISTENER:b/.Y becomes a/.X:b/.Y when switched off, then a/.X:b/.Y:LISTENER,
            // appended at the end, when switched back on.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "a/.X:" + LISTENER + ":b/.Y");
            LuckyMoneyActivity activity = open();
            // Before SDK 23 the overlay is granted at install and canDrawOverlays does not exist.
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
            Launch.startListener();

            click(activity, "setting_enable_lucky_money_alert");
            assertEquals("a/.X:b/.Y", Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners"));
            click(activity, "setting_enable_lucky_money_alert");
            assertEquals("a/.X:b/.Y:" + LISTENER,
                    Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
        }
    }

    @Test
    public void permissionPromptsShowAtMostOncePer48Hours() {
        ActivityController<LuckyMoneyActivity> controller = Robolectric.buildActivity(LuckyMoneyActivity.class).setup();
        // With neither permission granted, both prompts show together: the overlay prompt first,
        // then the notification-access one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        AlertDialog overlay = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.overlay_permission_message), shadowOf(overlay).getMessage());
        // Each positive button opens the matching system settings screen.
        overlay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        AlertDialog notify = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(app.getString(R.string.Notification_permission_message), shadowOf(notify).getMessage());
        notify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.idle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // A pause and resume right after the prompts adds none.
        controller.pause().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Worked example: the overlay time 47 hours back is still inside the 48-hour window, while
        // the notification time 49 hours back is outside it. So exactly one more prompt appears,
        // and it is the notification one.
        long hour = 60 * 60 * 1000L;
        SharedPreferences times = app.getSharedPreferences("com.huawei.luckymoney.cancelalert", Context.MODE_PRIVATE);
        times.edit().putLong("cancel_window_permission_time", System.currentTimeMillis() - 47 * hour)
                .putLong("cancel_notify_permission_time", System.currentTimeMillis() - 49 * hour).commit();
        controller.pause().resume();
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.Notification_permission_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void configGuideLinkOpensGuideThatAsksOnceForBatteryExemption() {
        grantPermissions();
        LuckyMoneyActivity activity = open();
        TextView link = (TextView) ((CustomLinkSwitchPreference) activity
                .findPreference("setting_enable_lucky_money_alert")).findViewById(R.id.link);
        // The link text carries a URLSpan. Clicking it fires the guide intent, which is resolved
        // below to see which activity handles it.
        URLSpan span = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0];
        span.onClick(link);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ComponentName target = app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName();
        assertEquals(GuideConfigMmActivity.class.getName(), target.getClassName());

        // The test starts the resolved guide itself, with the same intent.
        ActivityController<GuideConfigMmActivity> guide = Robolectric.buildActivity(GuideConfigMmActivity.class, intent).setup();
        Intent request = shadowOf(guide.get()).getNextStartedActivity();
        // Without an exemption, the guide asks for one, naming this app through a package URI.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.huawei.luckymoney", request.getDataString());
        // A pause and resume does not ask a second time.
        guide.pause().resume();
        assertNull(shadowOf(guide.get()).getNextStartedActivity());

        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Once the app is exempt, a fresh guide activity asks nothing.
        shadowOf(power).setIgnoringBatteryOptimizations("com.huawei.luckymoney", true);
        GuideConfigMmActivity exempt = Robolectric.buildActivity(GuideConfigMmActivity.class, intent).setup().get();
        assertNull(shadowOf(exempt).getNextStartedActivity());
    }

    @Test
    public void shakeScreenOpensLuckyThenReportThenStore() {
        grantPermissions();
        LuckyMoneyActivity activity = open();
        // Fallbacks in order. With the app missing, the market page opens with a not-found toast.
        // With the app present but no shake activity resolvable, the same page opens with an
        // update toast. The report activity is used when only it exists, and the lucky activity
        // wins once both exist.
        activity.startShoopAgainActivity();
        assertEquals("market://details?id=com.tencent.mm", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(app.getString(R.string.weixin_not_found), ShadowToast.getTextOfLatestToast());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        activity.startShoopAgainActivity();
        assertEquals("market://details?id=com.tencent.mm", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(app.getString(R.string.weixin_need_update), ShadowToast.getTextOfLatestToast());

        ComponentName report = addWechatActivity(LuckyMoneyActivity.SHAKE_REPORT_ACTIVITY);
        activity.startShoopAgainActivity();
        assertEquals(report, shadowOf(activity).getNextStartedActivity().getComponent());

        ComponentName lucky = addWechatActivity(LuckyMoneyActivity.SHAKE_LUCKY_ACTIVITY);
        activity.startShoopAgainActivity();
        assertEquals(lucky, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    private ComponentName addWechatActivity(String className) {
        ComponentName component = new ComponentName("com.tencent.mm", className);
        // The default-category filter lets the package manager resolve a start to the added
        // activity.
        IntentFilter filter = new IntentFilter();
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }
}
