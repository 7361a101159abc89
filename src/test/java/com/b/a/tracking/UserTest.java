/*
 * Starts the tracking SDK through Harness with the FAST setting, reports one user_set and one
 * user_setonce, then polls StubServers for each expected upload with a 20-second limit. Besides
 * the reported properties, the SDK itself must send a set-once carrying __first_version and a
 * user_add counting one active day.
 */
package com.b.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static stubs.StubServers.named;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** User properties set and set once, the first version and the active days. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Test
    public void userPropertiesArrive() throws Exception {
        Harness.start(Harness.FAST, new ArrayList<>());
        DataAgent.reportUserSet(Map.of("VIP", 1));
        DataAgent.reportUserSetOnce(Map.of("first_level", 2));

        JsonObject set = StubServers.awaitEvent(named("user_set"), 20000);
        assertNotNull(set);
        // The property was reported as VIP but is read back as vip, so keys must arrive
        // lowercased.
        assertEquals(1, set.getAsJsonObject("props").get("vip").getAsInt());
        // The filter checks the property too, since more than one user_setonce upload is expected
        // and the one from the SDK itself lacks first_level.
        assertNotNull(StubServers.awaitEvent(e -> named("user_setonce").test(e)
                && e.getAsJsonObject("props").has("first_level"), 20000));
        assertNotNull(StubServers.awaitEvent(e -> named("user_setonce").test(e)
                && "1.0.0".equals(StubServers.text(e.getAsJsonObject("props"), "__first_version")), 20000));
        JsonObject days = StubServers.awaitEvent(named("user_add"), 20000);
        assertEquals(1, days.getAsJsonObject("props").get("__activite_days").getAsInt());
    }
}
