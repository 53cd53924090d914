/*
 * Drives the first launch: the main activity finishes and hands off to the guide, whose five-page
 * pager shows a text per page and moves one lit dot. The start button stays disabled on pages 0
 * and 3 and is enabled on page 4. Clicking it clears the first-in flag, reopens the main activity
 * and finishes the guide while the process lives on, so a later main launch stays open. Destroying
 * the guide any other way kills the process.
 */
package com.huawei.luckymoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyGuideActivityTest {
    /**
     * Dot ids in page order, so index i is the dot that should light for page i.
     */
    private static final int[] DOTS = {R.id.icon_01, R.id.icon_02, R.id.icon_03, R.id.icon_04, R.id.icon_05};

    /**
     * Checks every dot, not just the lit one: the dot at index page must have been created from
     * dot_on and all others from dot_off, read through the resource id the shadow recorded for
     * each drawable.
     */
    private static void assertDotOn(LuckyMoneyGuideActivity guide, int page) {
        for (int i = 0; i < DOTS.length; i++) {
            ImageView dot = guide.findViewById(DOTS[i]);
            assertEquals(i == page ? R.drawable.dot_on : R.drawable.dot_off, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void firstLaunchGuidesThroughFivePagesThenOpensSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // With no first-in flag saved yet, the main activity finishes at once and its next started
        // activity is the guide.
        LuckyMoneyActivity first = Robolectric.buildActivity(LuckyMoneyActivity.class).setup().get();
        assertTrue(first.isFinishing());
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(LuckyMoneyGuideActivity.class.getName(), intent.getComponent().getClassName());

        // The guide is built from the very intent the main activity sent, so it gets the same
        // component and extras as on a device.
        ActivityController<LuckyMoneyGuideActivity> controller = Robolectric.buildActivity(LuckyMoneyGuideActivity.class, intent).setup();
        LuckyMoneyGuideActivity guide = controller.get();
        Launch.idle();
        ViewPager pager = guide.findViewById(R.id.guild_viewpager);
        Button start = guide.findViewById(R.id.start_lucky_money);
        assertEquals(5, pager.getAdapter().getCount());
        String[] pages = app.getResources().getStringArray(R.array.guide_pages);
        // The pager's first child must show the first string of guide_pages.
        assertEquals(pages[0], ((TextView) pager.getChildAt(0).findViewById(R.id.guide_text)).getText().toString());
        assertDotOn(guide, 0);
        assertFalse(start.isEnabled());

        // Jumping straight to page 3 shows that only the last of the five pages, index 4, enables
        // start; page 3 is not enough.
        pager.setCurrentItem(3);
        assertDotOn(guide, 3);
        assertFalse(start.isEnabled());
        pager.setCurrentItem(4);
        assertDotOn(guide, 4);
        assertTrue(start.isEnabled());

        start.performClick();
        // The read defaults to true, so a missing key fails here; only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_first_in_flag", true));
        assertEquals(LuckyMoneyActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        controller.destroy();
        // This path, unlike the one in the second test, must leave the process alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The flag is now false, so the main activity no longer sends the user back to the guide.
        assertFalse(Robolectric.buildActivity(LuckyMoneyActivity.class).setup().get().isFinishing());
    }

    @Test
    public void leavingTheGuideOtherwiseEndsTheProcess() {
        // Set up and destroyed with start never clicked.
        Robolectric.buildActivity(LuckyMoneyGuideActivity.class).setup().destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
