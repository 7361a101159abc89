/*
 * Starts the tracking SDK for tests. It points the stub servers at a given strategy, brings the
 * device network up and runs DataAgent.init with a callback that records results. It then polls
 * until the environment is ready and a FID is known.
 */
package com.b.a.tracking;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talmetec.cache.SdkEnvironment;
import com.talmetec.cache.StringUtil;
import com.talmetec.sdk.tracking.callback.StateCallback;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.Device;
import stubs.StubServers;

/** Starts the tracking SDK as the app does, against the stand-in servers, with the network up. */
public final class Harness {
    /**
     * Upload gap of 1 and batch size of 50, with ad_show in the disabled list; the other tests
     * expect events to arrive within seconds under this strategy.
     */
    public static final String FAST = "{\"enable\":1,\"encodeGap\":1,\"encodeMount\":50,\"disableEvents\":\"ad_show\"}";

    public static Application start(String strategy, List<String> results) throws Exception {
        StubServers.start();
        // The strategy must be set before init, which fetches it.
        StubServers.settings.setProperty("strategy", strategy);
        Application app = RuntimeEnvironment.getApplication();
        // Init runs while the network is up, and the network is announced afterwards, which
        // triggers the SDK's network handling after startup.
        Device.networkUp(app);
        DataAgent.init(app, recorder(results));
        Device.announceNetwork(app);
        // Ready alone is not enough: the wait also needs the FID for the app's configured key,
        // since events are checked for it.
        await(() -> SdkEnvironment.getInstance().ready
                && StringUtil.isNotEmpty(AppTracker.getInstance(SdkConfig.getInstance().userKey).fid));
        return app;
    }

    /** A callback that records what init reports. */
    public static StateCallback recorder(List<String> results) {
        return new StateCallback() {
            @Override
            public void onFailure(String message) {
                results.add("failure: " + message);
            }

            @Override
            public void onSuccess() {
                results.add("success");
            }
        };
    }

    /**
     * Polls every 50 ms for up to 20 s, then checks once more so that a condition that never holds
     * fails the test with "timed out".
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
