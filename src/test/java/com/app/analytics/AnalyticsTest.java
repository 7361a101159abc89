/*
 * Sends events through Analytics and checks where they arrive. Analytics.logEvent is expected in
 * the Firebase and Umeng logs and at the tracking stub server, while a call through the Umeng
 * provider reaches only Umeng. The second test checks that user properties go to StatusManager as
 * well as to Firebase.
 */
package com.app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.app.status.StatusManager;
import com.b.a.tracking.Harness;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Start;
import stubs.StubServers;

/** Events reach Firebase, Umeng and the tracking SDK, or one platform through its provider; user properties are kept. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Test
    public void eventsReachEveryPlatformOrOnlyTheChosenOne() throws Exception {
        // FAST makes the tracking SDK upload every second, so level_up reaches the stub server
        // well within the 20 s wait.
        Application app = Harness.start(Harness.FAST, new ArrayList<>());
        Analytics.logEvent(app, "level_up", Map.of("level", 3));
        Analytics.getUmeng().logEvent(app, "umeng_only", Map.of());

        assertTrue(Start.logged("FirebaseAnalytics").contains("event level_up"));
        assertTrue(Start.logged("MobclickAgent").contains("event level_up {level=3}"));
        assertNotNull(StubServers.awaitEvent(StubServers.named("level_up"), 20000));
        assertTrue(Start.logged("MobclickAgent").contains("event umeng_only"));
        assertTrue(!Start.logged("FirebaseAnalytics").contains("umeng_only"));
        // The wait gives a wrongly routed umeng_only event time to be uploaded, so that its
        // absence at the server means something.
        Thread.sleep(3000);
        assertTrue(StubServers.events.stream().noneMatch(StubServers.named("umeng_only")));
    }

    @Test
    public void userPropertiesAreKeptInStatusManager() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Analytics.setUserProperty(app, "vip", "gold");
        // An int property is expected back as an Integer from StatusManager, not as text.
        Analytics.setUserProperty(app, "coins", 12);
        assertEquals("gold", Analytics.getUserProperty("vip"));
        assertEquals("gold", StatusManager.INSTANCE.getString("vip"));
        assertEquals(Integer.valueOf(12), StatusManager.INSTANCE.getInt("coins"));
        assertTrue(Start.logged("FirebaseAnalytics").contains("user property vip=gold"));
    }
}
