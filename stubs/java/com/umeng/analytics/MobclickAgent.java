package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for Umeng analytics: what it is handed is printed to the log under its tag. */
public class MobclickAgent {
    public static void onEvent(Context context, String event) {
        Log.i("MobclickAgent", "event " + event);
    }

    public static void onEventObject(Context context, String event, Map<String, Object> params) {
        Log.i("MobclickAgent", "event " + event + " " + params);
    }
}
