/*
 * Keeps config listeners in a static map keyed by type and notifies them once a user id and a
 * region are known. fetchConfig is the entry point: it lets one request through at a time via
 * requestAllowed and returns early when neither the "ucc" nor the "uabtest" list exists. Otherwise
 * it either notifies at once or polls on a Timer until AppTracker's fid and SdkConfig's regionCode
 * are set. notifyListeners walks the "ucc" list, then the "uabtest" list, and reopens the gate
 * when done. All state is static, so every caller shares the same listeners, gate and retry
 * counter.
 */
package com.talmetec.sdk.tracking.config;

import com.talmetec.cache.EventJsonBuilder;
import com.talmetec.cache.StringUtil;
import com.b.a.tracking.AppTracker;
import com.b.a.tracking.EventRecord;
import com.b.a.tracking.SdkConfig;
import com.talmetec.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ConfigNotifier {

    private static Map<String, ArrayList<ConfigListener>> listenerMap = new HashMap();
    private static ConfigNotifier instance = null;
    private static Object lock = new Object();
    /**
     * Ticks counted by the polling timer in fetchConfig; reset to 0 each time polling starts, and
     * shared by every appid because it is static.
     */
    private static volatile int retryCount = 0;
    /**
     * fetchConfig clears this flag. The end of notifyListeners sets it again, and so does an early
     * return with no listeners.
     */
    private static volatile boolean requestAllowed = true;

    /**
     * Registers a listener under "ucc" or "uabtest".
     */
    public static void registerListener(String type, ConfigListener listener) {
        synchronized (lock) {
            // Listeners are appended, never replaced, so registering the same listener twice makes
            // it receive every notification twice.
            listenerMap.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
        }
    }

    /**
     * Used by the polling timer in fetchConfig; it only forwards to notifyListeners.
     */
    static void dispatchConfig(String appid) {
        notifyListeners(appid);
    }

    public static ArrayList<ConfigListener> getUccListeners() {
        // Returns null, not an empty list, until something registers under "ucc", which is why
        // callers test for null before iterating.
        return listenerMap.get("ucc");
    }

    public static ArrayList<ConfigListener> getAbTestListeners() {
        return listenerMap.get("uabtest");
    }

    public static boolean hasGeo() {
        // A blank regionCode counts as no region; fetchConfig waits on this together with fid.
        if (StringUtil.isBlank(SdkConfig.getInstance().regionCode)) {
            Logger.debug("TEST--当前不存在GEO");
            return false;
        } else {
            Logger.debug("TEST--当前存在GEO" + SdkConfig.getInstance().regionCode);
            return true;
        }
    }

    /**
     * Each non-null listener gets its own base JSON, built from a record that carries only appid
     * as appId.
     */
    private static void notifyListeners(String appid) {
        Logger.debug("TEST--fid和geo都存在，开始通知回调");
        if (getUccListeners() != null) {
            for (ConfigListener listener : getUccListeners()) {
                if (listener != null) {
                    // The record and its base JSON are built again for each listener rather than
                    // shared between them.
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.appId = appid;
                    JSONObject json = EventJsonBuilder.buildBaseJson(eventRecord);
                    listener.onConfigChanged(json, eventRecord.appId);
                    Logger.debug("TEST--通知在线配置完成");
                }
            }
        } else {
            Logger.debug("TEST-- ucc not regist ConfingChanedListener");
        }
        if (getAbTestListeners() != null) {
            for (ConfigListener listener : getAbTestListeners()) {
                if (listener != null) {
                    EventRecord eventRecord = new EventRecord();
                    eventRecord.appId = appid;
                    JSONObject json = EventJsonBuilder.buildBaseJson(eventRecord);
                    listener.onConfigChanged(json, eventRecord.appId);
                    Logger.debug("TEST--通知ab测试完成");
                }
            }
        } else {
            Logger.debug("TEST-- abtest not regist ConfingChanedListener");
        }
        // Reopening the gate here lets a later fetchConfig run again; it is reached only after
        // both lists have been handled.
        requestAllowed = true;
    }

    public static void fetchConfig(String appid) {
        Logger.debug("TEST-- ucc&&abtest not getConfigJsonByAppid");
        if (!requestAllowed) {
            Logger.debug("TEST--单次启动只允许一次请求");
            return;
        }
        requestAllowed = false;
        // With no listener of either type there is nothing to notify, so the gate is reopened and
        // no timer starts.
        if (getUccListeners() == null && getAbTestListeners() == null) {
            Logger.debug("TEST-- ucc&&abtest not registConfingChanedListener");
            requestAllowed = true;
            return;
        }
        if (AppTracker.getInstance(appid).fid == null || !hasGeo()) {
            Logger.debug("TEST--当前fid或者geo不存在，循环判断");
            retryCount = 0;
            // Polls once a second starting 1 s from now, so the notification runs on the timer
            // thread rather than on the caller's thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryCount++;
                    Logger.debug("TEST--TEG-try agin fid number:" + retryCount);
                    // Notifies on the first tick where both fid and region exist, then stops the
                    // timer.
                    if (AppTracker.getInstance(appid).fid != null && hasGeo()) {
                        dispatchConfig(appid);
                        timer.cancel();
                        return;
                    }
                    // 重试Max次后停止
                    if (retryCount > 3) {
                        // Ticks come at 1, 2, 3 and 4 s; on the fourth tick retryCount is 4, so
                        // listeners are notified anyway with fid or region still missing.
                        dispatchConfig(appid);
                        timer.cancel();
                    }
                }
            }, 1000, 1000);
        } else {
            // Both values are already known, so listeners are notified on the calling thread.
            notifyListeners(appid);
        }
    }
}
