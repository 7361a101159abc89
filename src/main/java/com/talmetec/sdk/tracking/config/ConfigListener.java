/*
 * Callback that ConfigNotifier calls with a base config JSON and its appid.
 */
package com.talmetec.sdk.tracking.config;

import org.json.JSONObject;

public interface ConfigListener {
    void onConfigChanged(JSONObject currentConfig, String appid);
}
