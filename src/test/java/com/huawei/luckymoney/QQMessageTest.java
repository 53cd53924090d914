/*
 * Checks how QQ lucky-money notifications are tied to groups. A chat notification whose intent
 * carries uintype, uin and uinname teaches that group. After the in-memory map is emptied and the
 * listener restarted, a red-packet notification naming the group raises a banner for it and counts
 * it, and the banner's OK opens the chat with the learned extras. A group never learned falls back
 * to a generic QQ label.
 */
package com.huawei.luckymoney;

import static com.huawei.luckymoney.Launch.banner;
import static com.huawei.luckymoney.Launch.bannerText;
import static com.huawei.luckymoney.Launch.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.huawei.luckymoney.utils.QQGroupCollector;
import com.huawei.luckymoney.utils.UserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class QQMessageTest extends ListenerFixture {
    private static final String QQ = "com.tencent.mobileqq";
    /**
     * An intent to QQ's splash activity with no extras; tests add group extras only where a group
     * is to be learned.
     */
    private static Intent chat() {
        return new Intent().setClassName(QQ, "com.tencent.mobileqq.activity.SplashActivity");
    }

    @Test
    public void learnedGroupSurvivesRestartAndResolvesUntypedLuckyMoney() {
        // The uin is padded with spaces; the opened intent below must carry the trimmed "123".
        post(listener, QQ, "Team", "Tom: 你好", chat().putExtra("uintype", 1).putExtra("uin", " 123 ").putExtra("uinname", "Team"));

        // A new process: the map in memory is gone, and the service starts anew.
        ReflectionHelpers.setStaticField(QQGroupCollector.class, "idMaps", new HashMap<>());
        BaseNotificationListener.setRunningState(false);
        listener = Launch.startListener();

        // The sender "Tom(Team)" names the group in parentheses, and this intent has no extras, so
        // the extras checked below can only come from what was learned before the restart.
        post(listener, QQ, "QQ", "Tom(Team): [QQ红包]恭喜发财", chat());
        assertEquals("收到Team红包", bannerText());
        assertEquals(1, UserSettings.getInstance(app).getLuckyCountFrom("Team"));
        banner().findViewById(R.id.ok).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("uintype", -1));
        assertEquals("123", opened.getStringExtra("uin"));
        assertEquals("Team", opened.getStringExtra("uinname"));
        assertTrue(opened.getBooleanExtra("open_chatfragment", false));
    }

    @Test
    public void unknownGroupAlertsAsFromQQ() {
        // "Nobody" was never learned, so the banner and the count both use the generic label.
        post(listener, QQ, "QQ", "Tom(Nobody): [QQ红包]恭喜发财", chat());
        assertEquals("收到来自QQ消息的红包", bannerText());
        assertEquals(1, UserSettings.getInstance(app).getLuckyCountFrom("来自QQ消息的"));
    }
}
