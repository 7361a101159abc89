/*
 * Checks activity lifecycle handling in the tracking SDK. A 600 s upload gap keeps the timer from
 * sending the test's event, so its arrival proves that pausing flushed it. After 16 s visible,
 * stopping stores an eas_app_end event with the play time in the cache.
 */
package com.b.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubs.StubServers.named;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.talmetec.sdk.tracking.upload.CacheStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServers;

/** A pause flushes the stored events; more than 15 s visible records eas_app_end with the play time. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifeTest {
    @Test
    public void pauseFlushesAndPlayTimeIsRecorded() throws Exception {
        Application app = Harness.start("{\"enable\":1,\"encodeGap\":600}", new ArrayList<>());
        // The timer's first upload is awaited so that it cannot be mistaken for the flush
        // triggered by pause.
        assertNotNull(StubServers.awaitEvent(named("user_add"), 20000)); // the timer's first send
        Thread.sleep(2100);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        DataAgent.reportEvent("before_pause", Map.of());
        // Advancing the main looper 16 s takes the visible time past the 15 s threshold; the play
        // time recorded later is 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Thread.sleep(500);
        activity.pause();
        assertNotNull(StubServers.awaitEvent(named("before_pause"), 10000));

        activity.stop();
        CacheStore store = CacheStore.getInstance(app);
        // The end event is expected in the local cache store, not at the server, so the test polls
        // the store instead.
        Harness.await(() -> store.count() > 0);
        String batch = store.getEventDatas();
        assertTrue(batch, batch.contains("\"__event_name\":\"eas_app_end\""));
        assertTrue(batch, batch.contains("\"__play_time\":16"));
    }
}
