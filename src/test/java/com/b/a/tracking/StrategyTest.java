package com.b.a.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static stubs.StubServers.named;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServers;

/** A strategy whose enable is not 1 stops the SDK from storing and sending; bad numbers fall back to the defaults. */
@RunWith(RobolectricTestRunner.class)
public class StrategyTest {
    @Test
    public void disabledStrategyStopsSending() throws Exception {
        Harness.start("{\"enable\":0,\"encodeGap\":-3,\"encodeMount\":0}", new ArrayList<>());
        Harness.await(() -> AppTracker.getInstance("animalrescue").enable == 0);
        assertEquals(25, SdkConfig.uploadGap);
        assertEquals(50, SdkConfig.batchSize);
        DataAgent.reportEvent("level_up", Map.of());
        DataAgent.reportUserSet(Map.of("vip", 1));
        Thread.sleep(8000);
        assertFalse(StubServers.events.stream().anyMatch(named("level_up").or(named("user_set"))));
    }
}
