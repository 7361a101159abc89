/*
 * Settings passed to a(f) are ignored. b() reads system properties at once and returns an already
 * completed Task, whereas the Firebase fetch runs over the network asynchronously.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config under its obfuscated name, the same instance as
 * FirebaseRemoteConfig.getInstance(): a() the instance, a(key) a value's text, a(settings),
 * a(xmlRes) the defaults, b() fetch and activate the run's settings ("firebase.rc.KEY").
 */
public class a_2 extends FirebaseRemoteConfig {
    private static a_2 instance;

    public static synchronized a_2 a() {
        if (instance == null) instance = new a_2();
        return instance;
    }

    public String a(String key) {
        return getValue(key).asString();
    }

    public void a(f settings) {
    }

    public synchronized void a(int xmlRes) {
        try (XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(xmlRes)) {
            String tag = null, key = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG) tag = xml.getName();
                else if (event == XmlPullParser.END_TAG) tag = null;
                else if (event == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText().trim();
                else if (event == XmlPullParser.TEXT && "value".equals(tag)) defaults.put(key, xml.getText());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("bad defaults resource " + xmlRes, e);
        }
    }

    public Task<Boolean> b() {
        Map<String, String> fetched = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("firebase.rc.")) {
                fetched.put(name.substring("firebase.rc.".length()), System.getProperty(name));
            }
        }
        boolean changed;
        synchronized (this) {
            changed = !fetched.equals(active);
            active.clear();
            active.putAll(fetched);
        }
        return new Task<>(true, changed);
    }
}
