/*
 * Covers two kinds of remote value. The first test reads provider values through
 * AnalyticsConfig.ProviderType and expects the given default when a key is missing or not a
 * number. The other tests build conditional configs from JSON: each config value names a
 * condition, and RemoteConfig or RemoteConfigParser chooses among the values whose conditions
 * hold. Random and A/B draws are written to a shared JSONObject, so later parses reuse them.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.a.a.b.RemoteConfig;
import com.a.a.query.RemoteConfigParser;
import com.app.analytics.Analytics;
import com.app.config.remote.FirebaseValue;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lib.analytics.Analytics.Source;
import com.lib.analytics.info.AppInfo;
import com.lib.analytics.prefs.PrefsEditor;
import com.lib.analytics.value.StringValue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Start;

/** Provider values with their defaults; conditional remote values, the highest holding cond_version winning. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The supplier passed to RemoteConfig reads this field each time, so assigning a new string
     * changes what the next getValue call parses.
     */
    private String json = "";

    @Before
    public void setUp() {
        AppInfo.init(app);
    }

    @Test
    public void providerGivesItsRemoteValueElseTheDefault() throws Exception {
        // Values are placed under per-provider key prefixes before Start.launch. The assertions
        // then expect each provider to return only its own value, so level_cap is 7 for UMENG and
        // 9 for YIFAN.
        System.setProperty("umeng.rc.level_cap", "7");
        System.setProperty("umeng.rc.bad_number", "seven");
        System.setProperty("yifan.rc.level_cap", "9");
        System.setProperty("firebase.rc.lives", "lots");
        System.setProperty("firebase.rc.hearts", "5");
        Start.launch();
        assertEquals(7, AnalyticsConfig.ProviderType.UMENG.getInt("level_cap", 3));
        // "seven" cannot be parsed as an int, so the default of 3 is returned, just as for the
        // missing key.
        assertEquals(3, AnalyticsConfig.ProviderType.UMENG.getInt("bad_number", 3));
        assertEquals(3, AnalyticsConfig.ProviderType.UMENG.getInt("missing", 3));
        assertEquals(9, AnalyticsConfig.ProviderType.YIFAN.getInt("level_cap", 3));
        assertEquals(5, AnalyticsConfig.ProviderType.FIREBASE.getInt("hearts", 4));
        assertEquals(4, AnalyticsConfig.ProviderType.FIREBASE.getInt("lives", 4));
        // The wrapped value for "hearts" must be equal to a remote StringValue of "5", which is
        // what the set comparison checks.
        assertEquals(new HashSet<>(List.of(new StringValue(Source.REMOTE, "5"))),
                new HashSet<>(List.of(new FirebaseValue(FirebaseRemoteConfig.getInstance().getValue("hearts")))));
    }

    @Test
    public void conditionsChooseTheValue() throws Exception {
        JSONObject randoms = new JSONObject();
        RemoteConfig config = new RemoteConfig(() -> json, randoms,
                new PrefsEditor(app.getSharedPreferences("remote", Context.MODE_PRIVATE)));
        // Condition 1 has no rules and always holds. Condition 2 needs the user property vip=gold,
        // and its entry 1 is not an object. Conditions 3 and 4 are not expected to hold here.
        // Condition 5 needs a version code in "1,2" and the language en.
        json = "{\"switch\":true,\"conditions\":["
                + "{\"cond_version\":1},"
                + "{\"cond_version\":2,\"properties\":[1,{\"name\":\"vip\",\"value\":\"gold\"}]},"
                + "{\"cond_version\":3,\"version_name\":{\"rule\":\"gte\",\"value\":\"1.10\"}},"
                + "{\"cond_version\":4,\"flavor\":\"Other\"},"
                + "{\"cond_version\":5,\"version_code\":{\"rule\":\"in\",\"value\":\"1,2\"},\"languages\":[\"en\"]}],"
                + "\"configs\":[{\"name\":\"reward\",\"values\":[{\"value\":\"10\",\"condition\":1},"
                + "{\"value\":\"20\",\"condition\":2},{\"value\":\"30\",\"condition\":3},{\"value\":\"40\",\"condition\":4}]},"
                + "{\"name\":\"bonus\",\"values\":[{\"value\":\"5\",\"condition\":5},{\"value\":\"1\",\"condition\":1}]}]}";
        // Before vip is set, only condition 1 holds among the reward values, so the result is
        // "10".
        assertEquals("10", config.getValue("reward").asString());
        // The expected 5 means condition 5 holds in the test environment and outranks condition 1.
        assertEquals(5, config.getValue("bonus").asInt());
        Analytics.setUserProperty(app, "vip", "gold");
        // Once vip=gold is set, condition 2 also holds; version 2 is higher than 1, so "20" wins.
        assertEquals("20", config.getValue("reward").asString());

        json = "{\"switch\":false}";
        // A config with switch false yields no value, either through RemoteConfig or straight from
        // the parser.
        assertNull(config.getValue("reward"));
        assertNull(RemoteConfigParser.INSTANCE.parseConfigs(new JSONObject(json), randoms));
        // The test expects the extra_config key to be kept in the store after the earlier parses.
        assertTrue(app.getSharedPreferences("remote", Context.MODE_PRIVATE).contains("extra_config"));
    }

    @Test
    public void randomAndAbDrawsAreKept() throws Exception {
        // The draw for condition 13 is already recorded as false, so value C is never chosen, even
        // with a share of 0.99.
        JSONObject randoms = new JSONObject("{\"13\":false}");
        JSONObject config = new JSONObject("{\"switch\":true,\"conditions\":["
                + "{\"cond_version\":11,\"ab_test\":\"t\",\"random_per\":0.5},"
                + "{\"cond_version\":12,\"ab_test\":\"t\",\"random_per\":0.5},"
                + "{\"cond_version\":13,\"random_per\":0.99}],"
                + "\"configs\":[{\"name\":\"exp\",\"values\":[{\"value\":\"A\",\"condition\":11},"
                + "{\"value\":\"B\",\"condition\":12},{\"value\":\"C\",\"condition\":13}]}]}");
        String first = RemoteConfigParser.INSTANCE.parseConfigs(config, randoms).get("exp").toString();
        // Exactly one value of exp is kept, which means one value wins per config.
        assertEquals(1, RemoteConfigParser.INSTANCE.parseConfigs(config, randoms).get("exp").size());
        // Conditions 11 and 12 share the A/B test "t", so one of them draws true and the other
        // false.
        assertTrue(randoms.getBoolean("11") != randoms.getBoolean("12"));
        // A third parse gives the same winner because the draws are read back from randoms.
        assertEquals(first, RemoteConfigParser.INSTANCE.parseConfigs(config, randoms).get("exp").toString());

        // without a cond_version, each device still draws its own share
        JSONObject sampled = new JSONObject("{\"switch\":true,\"conditions\":[{\"random_per\":0.5}],"
                + "\"configs\":[{\"name\":\"s\",\"values\":[{\"value\":\"S\",\"condition\":0}]}]}");
        Set<Boolean> draws = new HashSet<>();
        // Each pass uses a fresh draw store, and the draw is recorded under "0". Stopping once
        // both outcomes are seen, a fair draw all the same across 40 passes has odds of about
        // 2^-39.
        for (int i = 0; i < 40 && draws.size() < 2; i++) {
            JSONObject fresh = new JSONObject();
            RemoteConfigParser.INSTANCE.parseConfigs(sampled, fresh);
            draws.add(fresh.getBoolean("0"));
            Thread.sleep(2);
        }
        assertEquals(2, draws.size());
    }
}
