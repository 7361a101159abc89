package com.b.a.tracking;

import static org.junit.Assert.assertEquals;

import com.talmetec.sdk.tracking.config.ConfigNotifier;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The online-config listeners: told at once when the FID and region exist, else after four ticks or once both arrive. */
@RunWith(RobolectricTestRunner.class)
public class ConfigListenerTest {
    @Test
    public void listenersAreToldOncePerFetch() throws Exception {
        Harness.start(Harness.FAST, new ArrayList<>());
        Harness.await(() -> ConfigNotifier.hasGeo());
        Thread.sleep(1000);
        AtomicInteger told = new AtomicInteger();
        ConfigNotifier.registerListener("ucc", (config, appid) -> told.incrementAndGet());
        AppTracker tracker = AppTracker.getInstance("animalrescue");
        String fid = tracker.fid;

        ConfigNotifier.fetchConfig("animalrescue");
        assertEquals(1, told.get());

        tracker.fid = null;
        ConfigNotifier.fetchConfig("animalrescue");
        Harness.await(() -> told.get() == 2);
        Thread.sleep(200);

        // a second poll counts its ticks afresh; the FID arriving on the last tick tells once
        ConfigNotifier.fetchConfig("animalrescue");
        Thread.sleep(3500);
        assertEquals(2, told.get());
        tracker.fid = fid;
        Thread.sleep(2000);
        assertEquals(3, told.get());
    }
}
