/*
 * Checks that events carry SNTP-corrected time. The stub NTP server reports a clock one hour
 * ahead, and the uploaded event's time must reflect that offset.
 */
package com.b.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static stubs.StubServers.named;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** The clock is corrected by SNTP and events carry the corrected time and the synced flag. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
    @Test
    public void eventsCarryTheSntpCorrectedTime() throws Exception {
        StubServers.start();
        // The offset is 3,600,000 ms, which is one hour.
        StubServers.settings.setProperty("ntp.offset.ms", "3600000");
        Harness.start(Harness.FAST, new ArrayList<>());
        DataAgent.reportEvent("clock", Map.of());
        JsonObject event = StubServers.awaitEvent(named("clock"), 20000);
        // Event time minus local time minus the hour should be near zero; for example, an event
        // stamped 2 s after now + 1 h gives a skew of 2000.
        long skew = event.get("__event_ms").getAsLong() - System.currentTimeMillis() - 3600000L;
        assertTrue("skew " + skew, Math.abs(skew) < 30000);
        // The test expects a data status of 2 for events stamped after the clock was synced.
        assertEquals(2, event.get("__data_status").getAsInt());
    }
}
