/*
 * Gives each alert test a fresh start. Launch.reset clears statics left by earlier tests, and the
 * overlay permission is granted so banners can be added. A new listener is started last, after
 * both.
 */
package com.huawei.luckymoney;

import android.app.Application;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** A started listener whose alerts may show their banner, as the tests of alerts need. */
public abstract class ListenerFixture {
    protected Application app;
    protected BaseNotificationListener listener;

    @Before
    public void setUp() {
        Launch.reset();
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        listener = Launch.startListener();
    }
}
