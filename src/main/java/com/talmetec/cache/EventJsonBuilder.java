/*
 * Turns an EventRecord into the JSON payload sent for it. build first lowercases the property
 * keys, then uses the event layout when eventId is "event" and the session layout otherwise.
 * buildBaseJson is a separate device and app summary that build never calls. Each layout combines
 * record fields with values read at build time from the AppTracker for the record's appId and from
 * the SdkConfig singleton. Both layouts bump counters kept in StorageProvider, so every build call
 * changes stored state.
 */
package com.talmetec.cache;

import com.b.a.tracking.AppTracker;
import com.b.a.tracking.EventRecord;
import com.b.a.tracking.SdkConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.talmetec.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventJsonBuilder {

    public static JSONObject build(EventRecord evt) {
        // 属性键转成小写
        lowercaseProps(evt);
        // Any eventId other than exactly "event", including null, gets the session layout.
        if ("event".equals(evt.eventId)) {
            return buildEventJson(evt);
        } else {
            return buildSessionJson(evt);
        }
    }

    public static void lowercaseProps(EventRecord evt) {
        if (evt != null && evt.params != null) {
            // Keys are copied into a new map in lowercase, so "Price" becomes "price". Keys that
            // differ only in case collapse into one, keeping whichever value is copied last.
            Iterator<String> keys = evt.params.keys();
            Map<String, Object> properties = new HashMap<String, Object>();
            while(keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = evt.params.get(key);
                    properties.put(key.toLowerCase(), value);
                } catch (JSONException e) {
                    Logger.error("parse error:"+e.getMessage());
                    continue;
                }
            }
            // params is replaced by a new object even when the record had no keys; a null params
            // is left as null.
            evt.params = new JSONObject(properties);
        }
    }

    // 构建 session 事件记录
    public static JSONObject buildSessionJson(EventRecord evt){
        // A JSONException stops filling at that point, and the partly built payload is still
        // returned.
        JSONObject payload = new JSONObject();
        try {

            payload.put("__appid", evt.appId);
            payload.put("__data_type", evt.dataType); // 数据类型
            payload.put("props", evt.params != null ? evt.params : JSONObject.NULL); // 事件参数

            // __event_time is the timestamp in whole seconds, so 12345 ms gives 12, while
            // __event_ms keeps the milliseconds.
            payload.put("__event_time",   evt.timestamp / 1000);
            payload.put("__event_ms",   evt.timestamp);
            payload.put("elapsed_real_time", evt.elapsedStart);
            payload.put("__data_status", evt.dataStatus);

            AppTracker appTracker = AppTracker.getInstance(evt.appId);
            SdkConfig sdkConfig = SdkConfig.getInstance();

            // An empty bid or fid is sent as JSON null rather than left out.
            payload.put("__bid", StringUtil.isNotEmpty(appTracker.bid) ? appTracker.bid : JSONObject.NULL);
            payload.put("__fid", StringUtil.isNotEmpty(appTracker.fid) ? appTracker.fid : JSONObject.NULL);
            // A fresh value from HashUtil.randomId is taken for every payload.
            payload.put("__none_id", HashUtil.randomId()); // 随机数

            // Device id, environment and app identity are read from SdkConfig on every build, so
            // values changed there appear in later payloads.
            payload.put("__did", sdkConfig.did);
            payload.put("__environment", sdkConfig.environment);
            payload.put("__platform", sdkConfig.sdkType);
            payload.put("__pkg_name", sdkConfig.packageName);
            payload.put("__current_version", sdkConfig.versionName);
            payload.put("__sdk_version", sdkConfig.sdkVersion);

            // Every session payload built bumps and stores this counter, one per appId. Its
            // key prefix differs from the event counter's, so the two counts stay separate.
            payload.put("__lifetime_session_id", StorageProvider.increment("user__lifetime_session_id"+evt.appId,1)); // session数


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }

    // 构建 event 事件记录
    public static JSONObject buildEventJson(EventRecord evt){
        JSONObject payload = new JSONObject();
        try {
            // props holds the lowercased params, or JSON null when the record has none.
            payload.put("props",evt.params != null ? evt.params : JSONObject.NULL); // 事件参数

            payload.put("__appid", evt.appId);
            payload.put("__event_name", evt.eventName); // 事件名称
            payload.put("__event_time", evt.timestamp / 1000);
            payload.put("__event_ms",   evt.timestamp);
            payload.put("elapsed_real_time", evt.elapsedStart);
            payload.put("__data_status" , evt.dataStatus);
            payload.put("__none_id", HashUtil.randomId()); // 随机数

            AppTracker appTracker = AppTracker.getInstance(evt.appId);
            SdkConfig sdkConfig = SdkConfig.getInstance();

            payload.put("__bid", StringUtil.isNotEmpty(appTracker.bid) ? appTracker.bid : JSONObject.NULL);
            payload.put("__fid", StringUtil.isNotEmpty(appTracker.fid) ? appTracker.fid : JSONObject.NULL);
            // firstStartTime and activeDays are the tracker's values at build time, not at the
            // time the record was created.
            payload.put("__first_start_time", appTracker.firstStartTime); // 首次启动时间
            payload.put("__activite_days", appTracker.activeDays); // 活跃天数

            payload.put("__did", sdkConfig.did);
            payload.put("__environment", sdkConfig.environment);
            payload.put("__os_version", sdkConfig.osVersion);
            payload.put("__device_vender", sdkConfig.manufacturer);
            payload.put("__device_model", sdkConfig.deviceModel);
            payload.put("__device_type", sdkConfig.deviceCategory);
            payload.put("__dpi_h", sdkConfig.screenHeight);// 设备屏幕高度
            payload.put("__dpi_w", sdkConfig.screenWidth);// 设备屏幕宽度
            payload.put("__language", sdkConfig.language);// 设备语言


            payload.put("__zone", sdkConfig.timeZone);// 时区
            // channel and regionCode follow the same empty-to-null rule, as does the network type
            // read from NetworkMonitor at build time.
            payload.put("__store", StringUtil.isNotEmpty(sdkConfig.channel) ? sdkConfig.channel : JSONObject.NULL);// 渠道
            payload.put("__reg", StringUtil.isNotEmpty(sdkConfig.regionCode) ? sdkConfig.regionCode : JSONObject.NULL); // 国家地区
            String currentNetwork = NetworkMonitor.getInstance().getNetworkType();
            payload.put("__network_type",StringUtil.isNotEmpty(currentNetwork) ? currentNetwork : JSONObject.NULL); // 网络类型

            payload.put("__platform", sdkConfig.sdkType);
            payload.put("__pkg_name", sdkConfig.packageName);
            payload.put("__current_version", sdkConfig.versionName);
            payload.put("__sdk_version", sdkConfig.sdkVersion);// sdk 版本

            // Each event payload increments both per-appId counters by one, so stored values of 4
            // are sent and saved as 5. If StorageProvider has no storage yet, both fields are 0.
            payload.put("__session_id", StorageProvider.increment("__session_id_"+evt.appId,1)); // session数
            payload.put("__lifetime_session_id", StorageProvider.increment("event__lifetime_session_id"+evt.appId,1)); // session数
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }


    // 构建基础信息记录
    public static JSONObject buildBaseJson(EventRecord evt){
        // Unlike the other layouts, this one bumps no counter and labels the app id "appid"
        // without underscores.
        JSONObject payload = new JSONObject();
        try {
            SdkConfig sdkConfig = SdkConfig.getInstance();
            AppTracker appTracker = AppTracker.getInstance(evt.appId);

            payload.put("__current_version", sdkConfig.versionName); // 应用版本
            payload.put("__pkg_name", sdkConfig.packageName); // 包名
            payload.put("__platform", sdkConfig.sdkType); // 平台
            payload.put("__sdk_version", sdkConfig.sdkVersion); // sdk 版本
            payload.put("__os_version", sdkConfig.osVersion); // 操作系统
            payload.put("__device_vender", sdkConfig.manufacturer); // 设备品牌
            payload.put("__device_model", sdkConfig.deviceModel); // 设备型号
            payload.put("__device_type", sdkConfig.deviceCategory);

            payload.put("__did", sdkConfig.did);
            payload.put("__fid", StringUtil.isNotEmpty(appTracker.fid) ? appTracker.fid : JSONObject.NULL);
            payload.put("__store", StringUtil.isNotEmpty(sdkConfig.channel) ? sdkConfig.channel : JSONObject.NULL);
            payload.put("__reg", StringUtil.isNotEmpty(sdkConfig.regionCode) ? sdkConfig.regionCode : JSONObject.NULL);
            payload.put("__language", sdkConfig.language); // 语言
            payload.put("__first_start_time", appTracker.firstStartTime);// 首次启动时间戳
            payload.put("appid", evt.appId); // 应用Id
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }
}
