/*
 * Starts the SDK with its first upload refused. It then checks that an event arrives with the
 * common fields and lower-cased property keys, that the retried batch carries the same md5, and
 * that an event named in disableEvents never reaches the server.
 */
package com.b.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static stubs.StubServers.named;
import static stubs.StubServers.text;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** Events go out in batches with the common fields; a refused batch is resent under the same md5; disabled events stay. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Test
    public void eventsAreUploadedAndRetriedAndDisabledOnesDropped() throws Exception {
        StubServers.start();
        StubServers.settings.setProperty("fail.uploads", "1");
        Harness.start(Harness.FAST, new ArrayList<>());
        // ad_show must be in the disabled list from the strategy before it is reported; otherwise
        // the check at the end would prove nothing.
        Harness.await(() -> AppTracker.getInstance("animalrescue").disabledEvents.contains("ad_show"));
        DataAgent.reportEvent("ad_show", Map.of());
        DataAgent.reportEvent("Level_Up", Map.of("Level", 3));

        JsonObject event = StubServers.awaitEvent(named("Level_Up"), 20000);
        assertNotNull(event);
        // The property was reported as "Level" but arrives as "level".
        assertEquals(3, event.getAsJsonObject("props").get("level").getAsInt());
        assertEquals("animalrescue", text(event, "__appid"));
        assertEquals(SdkConfig.getInstance().did, text(event, "__did"));
        assertEquals("wifi", text(event, "__network_type"));
        // The first attempt is refused, so the first two recorded attempts must match for the
        // retry to have resent the same batch.
        assertEquals(StubServers.uploadAttempts.get(0), StubServers.uploadAttempts.get(1));
        assertFalse(StubServers.events.stream().anyMatch(named("ad_show")));
    }
}
