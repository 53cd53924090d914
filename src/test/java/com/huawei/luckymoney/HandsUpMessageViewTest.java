/*
 * Checks the heads-up banner as the user meets it, reading it back from the window manager through
 * Launch.banner. It covers clicks on the OK button and on the banner head, the ten-second
 * auto-dismiss timer, flings on the head, and a configuration change. Every alert goes through the
 * real listener via Launch.post. Each test advances the main looper by hand to move time forward.
 */
package com.huawei.luckymoney;

import static com.huawei.luckymoney.Launch.banner;
import static com.huawei.luckymoney.Launch.bannerText;
import static com.huawei.luckymoney.Launch.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.luckymoney.utils.HeadsUpView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HandsUpMessageViewTest extends ListenerFixture {
    private static final String WECHAT = "com.tencent.mm";
    @Test
    public void tappingOkOrTheBannerOpensTheConversationAndDismisses() {
        // A recognisable content intent lets the test tell, from the started activity's extra,
        // which conversation the click opened.
        Intent chat = new Intent().setClassName(WECHAT, "com.tencent.mm.ui.LauncherUI").putExtra("chat", "Team");
        post(listener, WECHAT, "Team", "Tom: [微信红包]1", chat);
        banner().findViewById(R.id.ok).performClick();
        assertEquals("Team", shadowOf(app).getNextStartedActivity().getStringExtra("chat"));
        assertNull(banner());

        // The same Intent object is changed and reused. Launch.post uses a new request code for
        // every post, so each alert gets its own pending intent.
        post(listener, WECHAT, "Other", "Tom: [微信红包]2", chat.putExtra("chat", "Other"));
        // Child 0 is the banner head, the second click target that opens the conversation.
        banner().getChildAt(0).performClick();
        assertEquals("Other", shadowOf(app).getNextStartedActivity().getStringExtra("chat"));
        assertNull(banner());
    }

    @Test
    public void newAlertReplacesTextAndRestartsTheTenSecondTimer() {
        post(listener, WECHAT, "A", "Tom: [微信红包]1", null);
        HeadsUpView first = banner();
        // Nine seconds in, a second alert reuses the same banner object and only swaps its text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        post(listener, WECHAT, "B", "Tom: [微信红包]2", null);
        assertSame(first, banner());
        assertEquals("收到B红包", bannerText());

        // Worked timing: the second alert came at 9 s, so the banner is still there at 18 s and
        // gone at 19 s, ten seconds after that alert. The timer restarted instead of running on
        // from the first alert at 0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNotNull(banner());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(banner());
    }

    @Test
    public void onlyAnUpwardFlingDismisses() {
        post(listener, WECHAT, "A", "Tom: [微信红包]1", null);
        View head = banner().getChildAt(0);
        // A downward drag from y 250 to 400 leaves the banner. An upward one from 400 to 250
        // dismisses it without opening the conversation.
        fling(head, 250, 400);
        assertNotNull(banner());
        fling(head, 400, 250);
        assertNull(banner());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Sends down, move and up events 10 ms apart at a fixed x of 100, so calls differ only in
     * vertical direction and distance.
     */
    private static void fling(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void configurationChangeBuildsTheBannerAnew() {
        post(listener, WECHAT, "A", "Tom: [微信红包]1", null);
        HeadsUpView first = banner();
        // Even an unchanged copy of the current configuration makes the app drop the banner.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertNull(banner());

        post(listener, WECHAT, "B", "Tom: [微信红包]2", null);
        // The next alert builds a new banner object instead of reviving the old one.
        assertNotSame(first, banner());
        assertEquals("收到B红包", bannerText());
    }
}
