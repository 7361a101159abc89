/*
 * Launches AppActivity, sends a burst of bridge calls in the forms the game uses, then settles and
 * checks where each went. Tracked events and user properties are awaited on StubServers, and the
 * other analytics paths are checked through their log tags. on_event_eas takes a JSON object whose
 * keys are event names and whose values are property maps, so one call can carry several events.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Start;
import stubs.StubServers;

/** The game's events reach the tracking SDK, Adjust, Umeng and Firebase as each call says. */
@RunWith(RobolectricTestRunner.class)
public class EventsBridgeTest {
    @Test
    public void eventsGoWhereTheCallSays() throws Exception {
        Start.launch();
        SoulSdk.on_event_eas("{\"lvl_end\":{\"levels\":\"3\",\"mode\":\"hard\"}}");
        SoulSdk.on_event_eas("{\"pay_click\":{\"amount\":\"0.99\"}}");
        SoulSdk.on_event_eas("{\"lvl_start\":{\"levels\":\"4\"},\"lvl_fail\":{\"mode\":\"easy\"}}");
        SoulSdk.on_user_eas("coins", "12");
        SoulSdk.on_user_Once_eas("is_debug", "no");
        SoulSdk.on_event_adjust("abc123");
        SoulSdk.on_event_object("shop_open", "{\"tab\":\"gems\"}");
        SoulSdk.on_event_um("um_only", "x");
        SoulSdk.on_event_firebase("fb_only", "");
        Start.settle();

        JsonObject level = StubServers.awaitEvent(StubServers.named("lvl_end"), 20000);
        // The numeric string 3 arrives as the number 3.0, while hard stays text.
        assertEquals(3.0, level.getAsJsonObject("props").get("levels").getAsDouble(), 0);
        assertEquals("hard", level.getAsJsonObject("props").get("mode").getAsString());
        JsonObject pay = StubServers.awaitEvent(StubServers.named("pay_click"), 20000);
        // pay_click gains a pay_channel property that the call did not send.
        assertEquals("Google", pay.getAsJsonObject("props").get("pay_channel").getAsString());
        JsonObject start = StubServers.awaitEvent(StubServers.named("lvl_start"), 20000);
        assertEquals(4.0, start.getAsJsonObject("props").get("levels").getAsDouble(), 0);
        JsonObject fail = StubServers.awaitEvent(StubServers.named("lvl_fail"), 20000);
        // Non-numeric values pass through unchanged: the props of lvl_fail equal the sent object
        // exactly.
        assertEquals("{\"mode\":\"easy\"}", fail.getAsJsonObject("props").toString());
        // The value string 12 arrives as the number 12.0.
        assertNotNull(StubServers.awaitEvent(e -> StubServers.named("user_set").test(e)
                && e.getAsJsonObject("props").get("coins").getAsDouble() == 12.0, 20000));
        assertNotNull(StubServers.awaitEvent(e -> StubServers.named("user_setonce").test(e)
                && e.getAsJsonObject("props").has("is_debug"), 20000));
        assertNotNull(StubServers.awaitEvent(StubServers.named("shop_open"), 20000));

        assertTrue(Start.logged("Adjust").contains("event abc123"));
        assertTrue(Start.logged("FirebaseAnalytics").contains("event shop_open"));
        // on_event_object reaches both the FirebaseAnalytics and MobclickAgent tags with its JSON
        // parsed into a map, while on_event_um wraps its single value as {value=x}.
        assertTrue(Start.logged("MobclickAgent").contains("event shop_open {tab=gems}"));
        assertTrue(Start.logged("MobclickAgent").contains("event um_only {value=x}"));
        // Single-target calls stay single: um_only never reaches the FirebaseAnalytics tag and
        // fb_only never reaches MobclickAgent.
        assertTrue(!Start.logged("FirebaseAnalytics").contains("um_only") && !Start.logged("MobclickAgent").contains("fb_only"));
        assertTrue(Start.logged("FirebaseAnalytics").contains("event fb_only"));
    }
}
