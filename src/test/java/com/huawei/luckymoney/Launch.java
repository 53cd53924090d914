/*
 * Runs the app away from a device by hosting one JUnit test under Robolectric. main packs its
 * arguments into a system property, runs the test class and exits with the result. The test starts
 * the launcher activity, following one hand-off if that activity finishes at once, and prints each
 * screen's visible texts. It then feeds each argument to a freshly started notification listener
 * and prints the banner and alert count. The static helpers are shared with the other tests, which
 * call reset first because statics outlive a test in one JVM.
 */
package com.huawei.luckymoney;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.huawei.luckymoney.utils.HeadsUpView;
import com.huawei.luckymoney.utils.UserSettings;
import com.huawei.luckymoney.view.HandsUpMessageView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start. Android starts this app, and Robolectric is that host here: this does the host's part
 * and no more. It starts the launcher activity (and the activity that one hands on to), then posts
 * each argument "package|title|text" to the notification listener as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    private static final String ARGS = "luckymoney.launch.args";
    /**
     * Counts posts across the whole JVM. It serves as both the notification id and the
     * pending-intent request code, so every post gets a distinct key and pending intent.
     */
    private static int posted = 0;

    public static void main(String[] args) {
        // Joined with newlines because the test method takes no parameters. start splits on the
        // same separator, so an argument must not contain a newline itself.
        System.setProperty(ARGS, String.join("\n", args));
        Result result = JUnitCore.runClasses(Launch.class);
        if (!result.wasSuccessful()) {
            // Only the first failure's trace is printed.
            System.err.println(result.getFailures().get(0).getTrace());
        }
        // The host's threads stay behind; the process ends here as the start is done.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = startActivity(launcher);
        // A launcher that finishes during setup is treated as a hand-off. The next activity it
        // started is brought up in its place, one level deep only.
        if (activity.isFinishing()) {
            activity = startActivity(shadowOf(activity).getNextStartedActivity());
        }
        String args = System.getProperty(ARGS, "");
        // Without arguments only the screens are shown, and the listener is never started.
        if (args.isEmpty()) {
            return;
        }
        // Lets the banner window be added, so alerts can show their banner.
        ShadowSettings.setCanDrawOverlays(true);
        BaseNotificationListener listener = startListener();
        for (String arg : args.split("\n")) {
            // The limit of 3 keeps any further bars inside the text; an argument with fewer than
            // two bars throws ArrayIndexOutOfBoundsException. Example: com.tencent.mm|Team|a|b
            // gives package com.tencent.mm, title Team and text a|b.
            String[] parts = arg.split("\\|", 3);
            post(listener, parts[0], parts[1], parts[2], null);
            System.out.println("notification " + arg);
            System.out.println("  banner: " + bannerText());
            System.out.println("  alert count: " + UserSettings.getInstance(app).getWarningLuckyMoneyCount());
        }
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name from the intent's component, so the intent must be explicit.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        System.out.println("activity " + type.getSimpleName());
        printTexts(activity.getWindow().getDecorView());
        return activity;
    }

    private static void printTexts(View view) {
        // Prints only non-empty texts that are shown and have some visible area. The walk still
        // descends into every group, whatever its visibility.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Creates and starts the listener service as the system does when it binds it. */
    static BaseNotificationListener startListener() {
        return Robolectric.buildService(BaseNotificationListener.class).create().startCommand(0, 1).get();
    }

    /** Posts a notification to the listener as the system does, then runs the main looper. */
    static StatusBarNotification post(BaseNotificationListener listener, String packageName, String title,
            String text, Intent contentIntent) {
        Context context = RuntimeEnvironment.getApplication();
        // Without a given intent, a main-action intent for the posting package becomes the content
        // intent.
        Intent intent = contentIntent != null ? contentIntent : new Intent(Intent.ACTION_MAIN).setPackage(packageName);
        Notification notification = new Notification.Builder(context, "chat")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, ++posted, intent, 0))
                .build();
        // The shadow registers the notification as active, with the counter as its id, and returns
        // its key. The loop then fetches that StatusBarNotification, so the listener and the
        // caller see the same key.
        String key = shadowOf(listener).addActiveNotification(packageName, posted, notification);
        StatusBarNotification sbn = null;
        for (StatusBarNotification active : listener.getActiveNotifications()) {
            if (active.getKey().equals(key)) {
                sbn = active;
            }
        }
        listener.onNotificationPosted(sbn);
        // Runs the work the listener posted to the main looper, so the banner and counters are
        // settled when post returns.
        idle();
        return sbn;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Forgets what one process keeps in statics from test to test, as a new process would. */
    static void reset() {
        // Clears the cached settings singleton and the shared banner by field name; these names
        // must match the fields in those classes.
        ReflectionHelpers.setStaticField(UserSettings.class, "sUserSettings", null);
        ReflectionHelpers.setStaticField(HandsUpMessageView.class, "sHeadsUpView", null);
        BaseNotificationListener.setRunningState(false);
        // Call state 0 is the idle state of TelephonyManager, so no call is in progress at the
        // start.
        BaseNotificationListener.setCallState(0);
    }

    /** Lets the listener's alert sound finish loading, and tells whether it then played. */
    static boolean soundPlayed(BaseNotificationListener listener) {
        // Reaches the pool through the listener's mPipeline field and then that object's
        // mSoundPool field.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(listener, "mPipeline"), "mSoundPool");
        try {
            // Marks loading as complete. An IllegalArgumentException here is taken to mean the
            // sound was never loaded into this pool, and is reported as not played.
            shadowOf(pool).notifyResourceLoaded(R.raw.luckymoney_sound, true);
        } catch (IllegalArgumentException notLoaded) {
            return false;
        }
        return shadowOf(pool).wasResourcePlayed(R.raw.luckymoney_sound);
    }

    /** The heads-up banner on screen, or null. */
    static HeadsUpView banner() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        // Returns the first HeadsUpView among the views added to the window manager and skips all
        // other views.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof HeadsUpView) {
                return (HeadsUpView) view;
            }
        }
        return null;
    }

    static String bannerText() {
        HeadsUpView banner = banner();
        // Null when no banner is shown, so tests can assert its absence directly.
        return banner == null ? null : ((TextView) banner.findViewById(R.id.title)).getText().toString();
    }
}
