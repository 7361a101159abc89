/*
 * Checks SDK startup. A first init with the EAS_APP_ID meta-data removed reports failure; a second
 * init through Harness succeeds. The test then checks that the device id is cached, that the
 * region and the strategy's upload gap are applied, and that the stored first-day date becomes
 * today's. After an activity starts, exactly one launch event carrying the did and the FID must
 * reach the server.
 */
package com.b.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static stubs.StubServers.named;
import static stubs.StubServers.text;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.talmetec.cache.DbCache;
import com.talmetec.cache.SdkEnvironment;
import com.talmetec.cache.StorageProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** Init reads EAS_APP_ID, keeps the device id, gets the FID, region and strategy, sends launch once. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void initStartsTheSdkAndSendsLaunchOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        String appId = meta.getString("EAS_APP_ID");
        // The app id is removed so that the first init fails with "appId is NULL"; it is put back
        // before the second init.
        meta.remove("EAS_APP_ID");
        List<String> results = new ArrayList<>();
        StorageProvider.init(app);
        // An old date is stored so that the later check can see it replaced by today's date in
        // yyyyMMdd form.
        StorageProvider.getStorage().putInt("first_every_day__reg", 20200101);
        DataAgent.init(app, Harness.recorder(results));
        meta.putString("EAS_APP_ID", appId);
        Harness.start(Harness.FAST, results);
        // The failed init reports first and the successful one second, each exactly once.
        assertEquals(List.of("failure: appId is NULL", "success"), results);

        String did = SdkConfig.getInstance().did;
        assertEquals(did, DbCache.get("__did"));
        Harness.await(() -> "US".equals(SdkConfig.getInstance().regionCode));
        assertEquals(Integer.parseInt(SdkEnvironment.getInstance().formatDate("yyyyMMdd")),
                StorageProvider.getStorage().getInt("first_every_day__reg"));
        // An uploadGap of 1 comes from encodeGap in the FAST strategy.
        Harness.await(() -> SdkConfig.uploadGap == 1);

        // Idling the main looper for 2 s lets pending startup work run before the activity starts,
        // which is what sends launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Robolectric.buildActivity(Activity.class).setup();
        JsonObject launch = StubServers.awaitEvent(named("launch"), 20000);
        assertNotNull(launch);
        assertEquals(did, text(launch, "__did"));
        assertEquals(AppTracker.getInstance(appId).fid, text(launch, "__fid"));
        // Init ran twice, but the server must hold exactly one launch event.
        assertEquals(1, StubServers.events.stream().filter(named("launch")).count());
    }
}
