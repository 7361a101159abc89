/*
 * A lazily created singleton that keeps the game's AppActivity, starts the SDKs from it, and
 * passes events both ways: event() runs a cc.game.emit call in the script engine, and EASEvent
 * forwards a script's event to DataAgent. init has to run first, because getContext, getActivity
 * and event all read the stored activity.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.util.Log;

import com.app.status.StatusManager;
import com.b.a.tracking.DataAgent;
import com.google.gson.JsonPrimitive;
import com.lib.analytics.info.AppInfo;
import com.sdk.config.source.ConfigSource;
import com.talmetec.sdk.tracking.callback.StateCallback;

import org.cocos2dx.lib.Cocos2dxJavascriptJSBridge;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the SDKs for the game's activity and carries SDK events to the game's scripts.
 */
public class SDKWrapper {
    private static SDKWrapper instance;
    private AppActivity activity;

    public static SDKWrapper getInstance() {
        if (instance == null) {
            instance = new SDKWrapper();
        }
        return instance;
    }

    public void init(AppActivity activity) {
        this.activity = activity;
        // DataAgent reports its outcome only through this callback; a failure is just logged, and
        // the rest of init goes on regardless.
        DataAgent.init(activity.getApplication(), new StateCallback() {
            @Override
            public void onFailure(String message) {
                Log.e("SDKWrapper", "DataAgent init failed: " + message);
            }

            @Override
            public void onSuccess() {
                Log.i("SDKWrapper", "DataAgent ready");
            }
        });
        AppInfo.init(activity);
        StatusManager.init(activity);
        ConfigSource.setApplication(activity.getApplication());
        RemoteConfig.getInstance();
        SoulSdk.initSdk();
    }

    public Context getContext() {
        return activity;
    }

    public AppActivity getActivity() {
        return activity;
    }

    /**
     * Hands an SDK event to the game's scripts, on the engine's GL thread.
     */
    public void event(String name, String value) {
        // JsonPrimitive's toString writes each argument as a quoted, escaped JSON string, so a
        // name like a"b becomes "a\"b" and cannot break the script.
        String script = "cc.game.emit(" + new JsonPrimitive(name) + "," + new JsonPrimitive(value) + ");";
        activity.runOnGLThread(() -> Cocos2dxJavascriptJSBridge.evalString(script));
    }

    /**
     * Reports an event to the tracking SDK, keys[i] paired with values[i].
     */
    public void EASEvent(String name, String[] keys, String[] values) {
        Map<String, Object> params = new HashMap<>();
        // keys and values are paired by index; values shorter than keys throws
        // ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        DataAgent.reportEvent(name, params);
    }
}
