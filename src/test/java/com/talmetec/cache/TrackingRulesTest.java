/*
 * Checks lower-level tracking rules directly, without Harness. These are the counters stamped by
 * EventJsonBuilder, how SdkConfig.init picks region and language, how CacheStore hands out and
 * deletes stored rows, and which URLs HttpRequester builds for a given config. The tests work on
 * shared singletons such as SdkConfig and the storage, setting fields like batchSize, environment
 * and inland directly.
 */
package com.talmetec.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.b.a.tracking.EventRecord;
import com.b.a.tracking.SdkConfig;
import com.talmetec.sdk.tracking.upload.CacheStore;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that events and user properties rest on: event and user JSON with their counters, batches taken from the cache, the endpoints. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only eventId varies between records; whether it is event or user decides which counter the
     * builder advances.
     */
    private static EventRecord record(String id) {
        EventRecord record = new EventRecord();
        record.eventId = id;
        record.appId = "app1";
        record.eventName = "level_up";
        record.dataType = "user_set";
        record.params = new JSONObject();
        return record;
    }

    @Test
    public void eventAndUserJsonKeepTheirOwnCounters() throws Exception {
        StorageProvider.init(app);
        DbCache.getInstance(app);
        JSONObject first = EventJsonBuilder.build(record("event"));
        JSONObject second = EventJsonBuilder.build(record("event"));
        // The user count runs separately: after two events the user JSON still carries
        // __lifetime_session_id 1, while the second event carries 2.
        JSONObject user = EventJsonBuilder.build(record("user"));
        assertEquals("level_up", first.getString("__event_name"));
        assertEquals(1, first.getInt("__session_id"));
        assertEquals(2, second.getInt("__session_id"));
        assertEquals(2, second.getInt("__lifetime_session_id"));
        assertEquals("user_set", user.getString("__data_type"));
        assertEquals(1, user.getInt("__lifetime_session_id"));
    }

    @Test
    public void configKeepsTheStoredRegionAndTheChineseScript() {
        StorageProvider.init(app);
        StorageProvider.getStorage().putString("geo_cty", "BR");
        // The locale is set before init, so the language comes out as tw from the Traditional
        // Chinese tag. The stored geo_cty value BR wins over the locale's region.
        Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
        SdkConfig.getInstance().init(app);
        assertEquals("BR", SdkConfig.getInstance().regionCode);
        assertEquals("tw", SdkConfig.getInstance().language);
    }

    @Test
    public void cacheHandsOutBatchesOnce() throws Exception {
        CacheStore store = CacheStore.getInstance(app);
        SdkConfig.batchSize = 2;
        // With batchSize 2 and three rows saved, the first call hands out two rows, the second the
        // remaining row n=2, and the third an empty string, so rows already handed out never come
        // back.
        for (int i = 0; i < 3; i++) store.save("event", new JSONObject().put("n", i));
        assertEquals(2, new JSONArray(store.getEventDatas()).length());
        assertEquals(2, new JSONArray(store.getEventDatas()).getJSONObject(0).getInt("n"));
        assertEquals("", store.getEventDatas());
        store.save("event", new JSONObject());
        // A cutoff a minute ahead covers the row just saved, so deleteBefore must leave the store
        // empty.
        store.deleteBefore(System.currentTimeMillis() + 60000);
        assertEquals(0, store.count());
    }

    @Test
    public void endpointsFollowTheConfig() {
        SdkConfig config = SdkConfig.getInstance();
        config.userKey = "app1";
        // By default V5DATA builds its URL from userKey. environment 0 moves it to a test host and
        // path, and inland sends CONFIG to the regional host using the id passed in.
        assertEquals("https://e5log1.analytics.example/track/app/app1", HttpRequester.getComUrl("V5DATA", "x"));
        config.environment = 0;
        assertEquals("https://log5.sdk.example/track/test/app1", HttpRequester.getComUrl("V5DATA", "x"));
        config.inland = true;
        assertEquals("https://config.sdk-cn.example/sapi/v5/config/app1", HttpRequester.getComUrl("CONFIG", "app1"));
        assertTrue(HttpRequester.getRegUrl("REG").contains("sdk-cn"));
    }
}
