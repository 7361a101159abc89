package com.b.a.tracking;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServers;

/** A1's FID request: a refused request is retried once, and the FID is kept per app. */
@RunWith(RobolectricTestRunner.class)
public class FidRetryTest {
    @Test
    public void refusedFidRequestIsRetried() throws Exception {
        StubServers.start();
        StubServers.settings.setProperty("fail.fid", "1");
        Harness.start(Harness.FAST, new ArrayList<>());
        assertEquals("0", StubServers.settings.getProperty("fail.fid"));
        String fid = AppTracker.getInstance("animalrescue").fid;
        assertEquals(fid, RuntimeEnvironment.getApplication().getSharedPreferences("talmetec_sdk", 0)
                .getString("__fid_animalrescue", null));
    }
}
