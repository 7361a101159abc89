package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the engine's local storage (the game's localStorage): a small key-value store in memory. */
public class Cocos2dxLocalStorage {
    private static final Map<String, String> items = new LinkedHashMap<>();

    public static synchronized void setItem(String key, String value) {
        items.put(key, value);
    }

    public static synchronized String getItem(String key) {
        return items.get(key);
    }

    public static synchronized int getLength() {
        return items.size();
    }

    public static synchronized String getKey(int index) {
        return new ArrayList<>(items.keySet()).get(index);
    }
}
