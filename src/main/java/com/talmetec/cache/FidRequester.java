/*
 * Requests an fid from the server for an appid by posting the device id, any known bid and fid,
 * and a signature. The static requesting flag lets only one request, with at most one retry, run
 * at a time. requestFid sets the flag, and each path that ends the attempt clears it before
 * reporting. A non-200 status or a transport failure on the first call hands over to
 * requestFidRetry, which reports errors instead of retrying again. A returned fid is written to
 * AppTracker and to storage under "__fid_" plus the appid.
 */
package com.talmetec.cache;

import com.b.a.tracking.AppTracker;
import com.b.a.tracking.SdkConfig;
import com.talmetec.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class FidRequester {

    /**
     * Read and written both inside the synchronized requestFid and in the HTTP callbacks, which do
     * not hold the lock; volatile makes each write visible to other threads.
     */
    private static volatile boolean requesting = false;

    public static synchronized void requestFid(final String appid, String type, final FidCallback callback) {
        // When offline, the call returns without setting requesting and without invoking the
        // callback, so the caller hears nothing.
        if(!NetworkMonitor.getInstance().isNetworkConnected()){
            return;
        }
        // A second call while one is in flight fails at once through callback.onError rather than
        // waiting or queuing.
        if(requesting){
            Logger.info("重复请求fid"+type);
            if(callback!=null) {
                callback.onError("fid request dumpty" + type);
            }
            return;
        }
        requesting = true;
        String did = SdkConfig.getInstance().did;
        String bid = AppTracker.getInstance(appid).bid;
        String fid = AppTracker.getInstance(appid).fid;
        Logger.info("fid request Type："+type);
        String postData = buildPostData(appid, did, bid, fid);
        String url = HttpRequester.getComUrl("FID",appid);
        HttpRequester.post(url, null, postData, false, new HttpRequester.HttpCallback() {

            @Override
            public void onSuccess(HttpRequester.HttpResponse response) {
                if (response.statusCode != 200) {
                    requestFidRetry(appid, callback);
                    return;
                }
                try {
                    final JSONObject jo = new JSONObject(response.body);
                    String fid = jo.optString("fid");
                    // The appid from the response body, not the argument, picks the tracker and
                    // the storage key; a response without "appid" yields "".
                    String appid = jo.optString("appid");
                    // optString gives "" for a missing fid, so a body without one ends here with
                    // requesting cleared.
                    if(StringUtil.isEmpty(fid)) {
                        Logger.info("error: http request fid is null ");
                        requesting = false;
                        if(callback!=null) {
                            callback.onError("error: http request fid is null");
                        }
                        return;
                    }
                    // 保存fid至内存和存储
                    AppTracker.getInstance(appid).fid = fid;
                    StorageProvider.getStorage().putString("__fid_"+appid, fid);
                    requesting = false;
                    if (callback != null) callback.onSuccess(fid);

                    Logger.info("http request onSuccess :" + jo.toString());
                } catch (Exception e) {
                    // Malformed JSON lands here, and requesting is cleared so a later call can try
                    // again.
                    requesting = false;
                    Logger.error(e.getMessage());
                    if (callback != null) callback.onError(e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpRequester.HttpResponse error) {
                // The retry clears requesting when it completes.
                requestFidRetry(appid, callback);
                Logger.info(" http request onError: " + error.error);
            }
        });
    }

    public interface FidCallback {
        void onSuccess(String fid);

        void onError(String error);
    }

    /**
     * This is the second and last attempt: the same post as requestFid, but did, bid and fid are
     * read again, so values changed since the first try are sent. Every outcome clears requesting
     * and reports through the callback.
     */
    public static void requestFidRetry(final String appid, final FidCallback callback) {
            // Going offline between attempts ends the request with an error instead of posting.
            if(!NetworkMonitor.getInstance().isNetworkConnected()){
                requesting = false;
                if(callback!=null) {
                    callback.onError("isNetworkAvailable error");
                }
                return;
            }
            String did = SdkConfig.getInstance().did;
            String postData = buildPostData(appid, did, AppTracker.getInstance(appid).bid, AppTracker.getInstance(appid).fid);
            String url = HttpRequester.getComUrl("FID",appid);
            HttpRequester.post(url,null, postData, false, new HttpRequester.HttpCallback() {
                @Override
                public void onSuccess(HttpRequester.HttpResponse response) {
                    // No further retry follows a non-200 reply here.
                    if (response.statusCode!= 200){
                        requesting = false;
                        if(callback!=null) callback.onError("isNetworkAvailable error not 200");
                        return;
                    }
                    try {
                        final JSONObject jo = new JSONObject(response.body);
                        String fid = jo.optString("fid");
                        String appid = jo.optString("appid");
                        if(StringUtil.isEmpty(fid)) {
                            requesting = false;
                            if(callback!=null) callback.onError("error: http request fid is null");
                            return;
                        }
                        AppTracker.getInstance(appid).fid = fid;
                        StorageProvider.getStorage().putString("__fid_"+appid, fid);

                        Logger.info("two fid http request onSuccess :" + jo.toString());
                        requesting = false;
                        if(callback != null) callback.onSuccess(fid);
                    } catch (Exception e) {
                        Logger.error(e.getMessage());
                        requesting = false;
                        if(callback != null) callback.onError(e.getMessage());
                    }
                }

                @Override
                public void onFailure(HttpRequester.HttpResponse error) {
                    Logger.info("two fid http request onError: " + error.error);
                    requesting = false;
                    if(callback!=null) callback.onError("two fid http request onError: " + error.error);
                }
            });
    }

    /**
     * did is SdkConfig.did in both callers. sign hashes did + appid + "eas" + "1" with
     * HashUtil.md5; did "x" and appid "y" hash "xyeas1". bid and fid are not part of sign and are
     * added only when non-empty.
     */
    private static  String buildPostData(String appid, String did, String bid, String fid) {

        // The appid itself is not a field of the body; it enters only through sign.
        JSONObject info = new JSONObject();
        String sign = HashUtil.md5(new StringBuffer(did).append(appid).append("eas").append("1").toString());
        try {
            info.putOpt("did", did);
            if(StringUtil.isNotEmpty(bid))
            info.putOpt("bid", bid);
            if(StringUtil.isNotEmpty(fid))
                info.putOpt("fid", fid);
            info.putOpt("sign", sign);
        } catch (JSONException e) {
            Logger.error("put error:"+e.getMessage());
        }
        String unencodedDatas = info.toString();
        Logger.info("getPostDatas data:"+unencodedDatas);
        return unencodedDatas;
    }


}
