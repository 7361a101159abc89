package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config: defaults come from an XML resource, fetched values from the
 * run's settings (system properties "firebase.rc.KEY"); an activated fetched value wins.
 */
public class FirebaseRemoteConfig {
    protected final Map<String, String> defaults = new HashMap<>();
    protected final Map<String, String> active = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return a_2.a();
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) return new FirebaseRemoteConfigValue(active.get(key), 2);
        if (defaults.containsKey(key)) return new FirebaseRemoteConfigValue(defaults.get(key), 1);
        return new FirebaseRemoteConfigValue("", 0);
    }
}
