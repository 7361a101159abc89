/*
 * Static bridges from the game's scripts to Adjust and the project's Analytics. init has to run
 * after SDKWrapper.init, because it keeps the application context that every Analytics call here
 * uses.
 */
package org.cocos2dx.javascript.Soul;

import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.app.analytics.Analytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.cocos2dx.javascript.SDKWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's analytics events: Adjust, and the project's Analytics (all platforms, or Umeng or
 * Firebase alone).
 */
public class SoulEvnt {
    private static Context context;

    public static void init() {
        context = SDKWrapper.getInstance().getContext().getApplicationContext();
    }

    public static void event_adjust(String token) {
        Adjust.trackEvent(new AdjustEvent(token));
    }

    /**
     * json is an object of parameters, e.g. {"level":"3"}; each value goes as its text.
     */
    public static void onEventObject(String event, String json) {
        Map<String, Object> params = new HashMap<>();
        // Numbers and strings alike become text, so 3 and "3" both send "3"; a nested array or
        // object is sent as its JSON text, and input that is not a JSON object throws.
        for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        Analytics.logEvent(context, event, params);
    }

    public static void event_um(String event, String value) {
        Analytics.getUmeng().logEvent(context, event, valueParams(value));
    }

    public static void event_firebase(String event, String value) {
        Analytics.getFirebase().logEvent(context, event, valueParams(value));
    }

    private static Map<String, Object> valueParams(String value) {
        Map<String, Object> params = new HashMap<>();
        // A null or empty value sends an empty parameter map rather than a blank "value" entry.
        if (value != null && !value.isEmpty()) {
            params.put("value", value);
        }
        return params;
    }
}
