/*
 * Checks that PersistentTracker passes user properties and events on to its registered EventLogger
 * listeners, in call order. It also checks that the tracker stores the properties as a JSON map in
 * shared preferences.
 */
package com.app.analytics.tracker;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixtafen.analytics.api.EventLogger;
import com.lib.analytics.util.CallbackList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trackers: their listeners hear events and properties; the persistent one keeps the properties. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    @Test
    public void listenersHearAndPropertiesArePersisted() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        CallbackList<EventLogger> listeners = new CallbackList<>();
        // The string form of logEvent records "event=params" and the map form records the bare
        // name, so the heard list shows which form each call used.
        listeners.add(new EventLogger() {
            @Override
            public void logEventWithParams(String event, Map<String, ?> extraParams) {
                heard.add(event);
            }

            @Override
            public void logEvent(String event, String extraParams) {
                heard.add(event + "=" + extraParams);
            }
        });
        PersistentTracker tracker = new PersistentTracker(listeners);
        tracker.setUserProperty(app, "vip", "gold");
        tracker.logEvent(app, "level_up", Map.of());
        // A user property arrives through the string form as "vip=gold", and the event arrives
        // through the map form.
        assertEquals(List.of("vip=gold", "level_up"), heard);
        // Properties are kept under properties_map in the ew_analytics preferences as a JSON
        // object.
        assertEquals("{\"vip\":\"gold\"}", app.getSharedPreferences("ew_analytics", 0).getString("properties_map", null));
    }
}
