/*
 * Fetches the remote upload strategy and applies it. The gap and batch size go to SdkConfig, and
 * the gap is also stored. The enable flag and disabled-event list go to the AppTracker for the
 * given appid. configDone makes later calls return at once after a response has been handled. The
 * upload timer is started after a parsed strategy or after a transport failure.
 */
package com.talmetec.cache;

import com.b.a.tracking.AppTracker;
import com.talmetec.sdk.tracking.upload.DataUploader;
import com.b.a.tracking.SdkConfig;
import com.talmetec.log.Logger;

import java.util.Arrays;

import org.json.JSONObject;

public class ConfigLoader {

    private static boolean configDone = false;

    /**
     * 请求远程配置策略
     */
    public static void fetchConfig(final String appid){
        // configDone is set only inside the callbacks, so calls made while the first request is in
        // flight each send their own request.
        if(configDone){return;}
        String url = HttpRequester.getComUrl("CONFIG",appid);
        HttpRequester.get(url, null, null, false, new HttpRequester.HttpCallback() {

            @Override
            public void onSuccess(HttpRequester.HttpResponse response) {
                if(response.statusCode !=200){
                    configDone = true;
                    return;
                }

                if(StringUtil.isNullOrEmpty(response.body)){
                    configDone = true;
                    return;
                }
                try {
                    JSONObject retJson = new JSONObject(response.body);
                    JSONObject strategy = retJson.optJSONObject("strategy");
                    int encodeGap =  strategy.optInt("encodeGap",25);
                    int encodeBatch =  strategy.optInt("encodeMount",50);
                    int enable =  strategy.optInt("enable",1);
                    String disableEvents =  strategy.optString("disableEvents");
                    // Missing keys fall back to the optInt defaults, and non-positive values are
                    // replaced too, so an encodeMount of 0 or -3 still gives a batch size of 50.
                    encodeBatch = encodeBatch <=0 ? 50: encodeBatch;
                    encodeGap = encodeGap <=0 ? 25: encodeGap;
                    SdkConfig.uploadGap = encodeGap;
                    StorageProvider.getStorage().putInt("__gap_v",encodeGap);
                    SdkConfig.batchSize = encodeBatch;
                    AppTracker tracker = AppTracker.getInstance(appid);
                    tracker.enable = enable;
                    // A comma list such as "a,b" becomes [a, b].
                    tracker.disabledEvents = Arrays.asList(disableEvents.split(","));
                    Logger.info(tracker.disabledEvents.toString());

                    configDone = true;
                    DataUploader.getInstance().startTimer();
                    Logger.info("AppConfig "+retJson);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpRequester.HttpResponse error) {
                Logger.info(" onResponse: error: " + error.error);
                configDone = true;
                DataUploader.getInstance().startTimer();
            }
        });
    }
}
