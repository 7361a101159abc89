/*
 * Launches AppActivity once through Start and checks what startup sets up. SDKWrapper must hold
 * the activity, app info and remote-config defaults must be in place, and payment must be
 * available. A launch event must reach StubServers and the environment must be calibrated. An
 * analytics user property must land in the ew_status_pool preferences.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.app.analytics.Analytics;
import com.lib.analytics.info.AppInfo;
import com.talmetec.cache.SdkEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Start;
import stubs.StubServers;

/** AppActivity launches, the SDKs start, remote config loads. */
@RunWith(RobolectricTestRunner.class)
public class BridgeStartTest {
    @Test
    public void launchStartsTheSdks() throws Exception {
        AppActivity activity = Start.launch();
        assertSame(activity, SDKWrapper.getInstance().getActivity());
        assertEquals("com.hdsoul.animal.rescue.free.android", AppInfo.INSTANCE.getApplicationId());
        assertEquals("1", RemoteConfig.getRemont("ad_inters"));
        assertEquals(1, SoulSdk.isCanPay());
        // The launch event is uploaded in the background, so it is awaited for up to 20 seconds.
        assertNotNull(StubServers.awaitEvent(StubServers.named("launch"), 20000));
        assertTrue(SdkEnvironment.getInstance().isCalibrated());
        Analytics.setUserProperty(activity, "vip", "gold");
        assertEquals("gold", activity.getSharedPreferences("ew_status_pool", 0).getString("vip", null));
    }
}
