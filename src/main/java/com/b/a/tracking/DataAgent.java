/*
 * Records analytics events and user-property updates per app id, keeping one agent per id in a
 * shared static map. The first getInstance call runs a one-time static setup: storage, config,
 * uploader, network monitor and an activity lifecycle listener. Only after that are agents
 * created. Each constructor resolves a persistent device id. Then, at once or after an
 * asynchronous fid request, it runs startup tasks that record first start time, active days and
 * first version. Track and user calls build EventRecord objects and hand them to DataUploader, but
 * only once setup has finished and the config has sending enabled. The launchSent flag guards the
 * launch event, which is sent from the first activity start or from a delayed task, and leaving
 * the foreground reports play time.
 */
package com.b.a.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.talmetec.cache.ConfigLoader;
import com.talmetec.cache.DbCache;
import com.talmetec.cache.DeviceInfo;
import com.talmetec.cache.FidRequester;
import com.talmetec.cache.HashUtil;
import com.talmetec.cache.JsonUtil;
import com.talmetec.cache.NetworkMonitor;
import com.talmetec.cache.RegistrationReporter;
import com.talmetec.cache.SdkEnvironment;
import com.talmetec.cache.StorageProvider;
import com.talmetec.cache.StringUtil;
import com.talmetec.sdk.tracking.upload.DataUploader;
import com.talmetec.sdk.tracking.callback.StateCallback;
import com.talmetec.sdk.tracking.config.ConfigNotifier;
import com.talmetec.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK数据代理
 */
public class DataAgent {

    /**
     * Set by init for the app id read from metadata; the static report methods go through it and
     * do nothing while it is null.
     */
    private static DataAgent sharedInstance;
    /**
     * One agent per app id; every read and write synchronizes on this map itself, including the
     * loops in the lifecycle callbacks and retryFidForAll.
     */
    private static final Map<String, DataAgent> instances = new HashMap<>();
    private final AppTracker config;
    /**
     * Held while reading stored super properties in getSuperProperties.
     */
    private Object superPropsLock = new Object();
    private long sessionStartTime = 0L;
    /**
     * Monotonic clock reading at construction; ensureFirstStartTime subtracts the time elapsed
     * since then to back-date the first start to this moment.
     */
    private long startRealtime;
    private final String appId;
    /**
     * Becomes true at the end of the one-time setup in getInstance; until then isEnabled returns
     * false and every track and user call is dropped.
     */
    private static volatile boolean initialized;
    /**
     * Shared by the lifecycle callback and the delayed task so that whichever reaches a primary
     * agent first sends launch and the other skips it.
     */
    private static volatile boolean launchSent;
    private static StateCallback initCallback;
    private static Context appContext;
    private static LifecycleTracker lifecycleTracker;
    /**
     * Must only be called from getInstance, which stores the result in instances; the startup
     * tasks it triggers may run after it returns, from the fid callback.
     */
    private DataAgent(String appId) {
        this.appId = appId;
        this.config = AppTracker.getInstance(appId);
        startRealtime = SystemClock.elapsedRealtime();
        // Resets this app's stored session id counter on every construction.
        StorageProvider.getStorage().putInt("__session_id_" + this.appId, 0);//初始化时令SessionId为零
        SdkConfig.getInstance();
        // In debug mode the file-cached did is not read, so did keeps whatever SdkConfig already
        // holds; if that is empty, the database lookup below runs.
        if (!SdkConfig.debugMode) {
            SdkConfig.getInstance().did = StorageProvider.getStorage().getString("__did");
        }
        // 设备 id：文件缓存 -> 数据库缓存 -> 本地生成
        // 检查文件缓存中是否缓存了did
        if (StringUtil.isEmpty(SdkConfig.getInstance().did)) {
            // Lookup order for the device id: file cache, then database cache, then a newly
            // generated random id.
            SdkConfig.getInstance().did = DbCache.get("__did");//从数据库缓存中查询
            //再次验证是否为空
            if (StringUtil.isEmpty(SdkConfig.getInstance().did)) {
                // A fresh id is written to both stores, so a later start finds it even if one
                // store is cleared.
                SdkConfig.getInstance().did = HashUtil.randomId();
                DbCache.put("__did", SdkConfig.getInstance().did);//存入数据库缓存中
                StorageProvider.getStorage().putString("__did", SdkConfig.getInstance().did);//存入文件缓存
                Logger.debug("[YFDataAgent] 缓存did和数据库did都为空，重新生成did" + SdkConfig.getInstance().did);
            } else {
                Logger.debug("[YFDataAgent] 文件缓存did为空 数据库缓存did不为空 直接使用");
            }
        } else {
            Logger.debug("[YFDataAgent] 文件缓存did不为空" + SdkConfig.getInstance().did);
            // File cache wins: its value is copied to the database only when the database copy is
            // empty; a different non-empty database value is left as it is.
            String dbDid = DbCache.get("__did");
            if (StringUtil.isEmpty(dbDid)) {
                Logger.debug("[YFDataAgent] 数据库缓存did为空,复制文件缓存did到数据库缓存");
                DbCache.put("__did", SdkConfig.getInstance().did);
            }
        }
        //首次获取fid
        if (StringUtil.isEmpty(StorageProvider.getStorage().getString("__fid_" + appId))) {
            // Without a stored fid the request runs asynchronously; startup tasks run from both
            // callbacks, so they still run when the request fails.
            FidRequester.requestFid(this.appId, "FID IS NULL", new FidRequester.FidCallback() {
                @Override
                public void onSuccess(String fid) {
                    Logger.debug("FidUtil.requestFid checkTime onSucess: " + fid);
                    runStartupTasks();
                }

                @Override
                public void onError(String error) {
                    Logger.debug("FidUtil.requestFid checkTime onError:" + error);
                    runStartupTasks();
                }
            });
        } else {
            Logger.debug("[YFDataAgent] fid not null ");
            runStartupTasks();
        }
    }

    /**
     * 设置首个版本参数
     */
    private void setFirstVersionProps() {
        // Because of short-circuit order, isFirstStartForApp runs first and sets its flag for
        // every app id, but only the primary app id (userKey) sends the user_setonce properties.
        if (isFirstStartForApp() && this.appId.equals(SdkConfig.getInstance().userKey)) {
            String version = SdkConfig.getInstance().versionName;
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("__first_version", version);
            userMap.put("__reg", SdkConfig.getInstance().regionCode);
            userMap.put("__store", SdkConfig.getInstance().channel);
            sendUser("user_setonce", userMap);
        }
    }

    /**
     * 添加激活日期
     */
    private void addActivityDay() {
        // isFirstEveryDay runs first and bumps the day counter for any app id; only the primary
        // app id sends the user_add of one day.
        if (isFirstEveryDay() && this.appId.equals(SdkConfig.getInstance().userKey)) {
            Map<String, Object> userMap = new HashMap<>();
            userMap.put("__activite_days", 1);
            sendUser("user_add", userMap);
        }
    }
    private void runStartupTasks() {
        // Skipped until SdkEnvironment reports ready; the environment callback set in getInstance
        // calls retryFidForAll, which reaches this method again.
        if (SdkEnvironment.getInstance().ready) {
            // First start time is stored before the daily and first-version user events are sent.
            ensureFirstStartTime();// 首次启动时间补写
            addActivityDay();// 添加激活天数
            setFirstVersionProps();// 首次版本号
            try {
                // Config fetch errors are logged and swallowed, so they do not escape into the fid
                // callbacks that call this method.
                ConfigNotifier.fetchConfig(this.appId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getMessage());
            }
        }
    }
    /**
     * fid 为空时重新请求fid
     */
    private void retryFidRequest() {
        // Same flow as the constructor, but registration is reported again before the startup
        // tasks, whether the fid request succeeds or fails.
        if (StringUtil.isEmpty(StorageProvider.getStorage().getString("__fid_" + this.appId))) {
            FidRequester.requestFid(this.appId, "FID IS NULL AND HTTP", new FidRequester.FidCallback() {
                @Override
                public void onSuccess(String fid) {
                    Logger.debug("FidUtil.requestFid setFid checkTime setReg onSucess: " + fid);
                    setRegister();
                    runStartupTasks();
                }

                @Override
                public void onError(String error) {
                    Logger.debug("FidUtil.requestFid setFid checkTime setReg onError: " + error);
                    setRegister();
                    runStartupTasks();
                }
            });
        } else {
            Logger.debug("FidUtil.fid not null ");
            setRegister();
            runStartupTasks();
        }

    }

    private void setRegister() {
        RegistrationReporter.reportRegistration();
    }


    /**
     * 首次启动时间
     */
    private void ensureFirstStartTime() {
        // Per-app value first; when it is zero, the value shared by all apps is tried, and only
        // when that is also zero is a new time computed.
        long firstStartTime = StorageProvider.getStorage().getLong("__first_start_time_" + this.appId, 0);// 每个应用单独判断
        if (firstStartTime == 0) {
            firstStartTime = StorageProvider.getStorage().getLong("__first_start_time", 0);// 读取不区分应用的首次启动时间
            // A stored shared value is copied to the per-app key, the config and the database
            // cache, and the primary app also sends it as a set-once user property.
            if (firstStartTime > 0) {
                Logger.debug("firstStartTime put:" + firstStartTime);
                StorageProvider.getStorage().putLong("__first_start_time_" + this.appId, firstStartTime);
                config.firstStartTime = firstStartTime;
                DbCache.put("__first_start_time_" + this.appId, String.valueOf(firstStartTime));
                // 首次启动时间
                if (this.appId.equals(SdkConfig.getInstance().userKey)) {
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("__first_start_time", firstStartTime);
                    sendUser("user_setonce", userMap);
                }
            } else {
                // Wall clock plus the environment offset, minus time elapsed since construction,
                // in seconds; e.g. clock 5,000,000 ms, offset 2,000 ms and 3,000 ms since
                // construction give (5,000,000 + 2,000 − 3,000) / 1000 = 4,999 s.
                long now = (System.currentTimeMillis() + SdkEnvironment.getInstance().getTimeOffset() - (SystemClock.elapsedRealtime() - startRealtime)) / 1000L;
                StorageProvider.getStorage().putLong("__first_start_time_" + this.appId, now);// 记录首次启动时间
                config.firstStartTime = now;
                DbCache.put("__first_start_time_" + this.appId, String.valueOf(now));// 记录首次启动时间
                // 首次启动时间
                if (this.appId.equals(SdkConfig.getInstance().userKey)) {
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("__first_start_time", now);
                    sendUser("user_setonce", userMap);
                }
            }
        }

    }


    /**
     * 是否是app首次启动
     *
     * @return 是否首次启动
     */
    private boolean isFirstStartForApp() {
        // The first call per app id stores true and returns true; later calls return false, so the
        // answer is consumed by asking.
        if (!StorageProvider.getStorage().getBoolean("first_start_app_" + appId)) {
            StorageProvider.getStorage().putBoolean("first_start_app_" + appId, true);
            return true;
        }
        return false;
    }

    /**
     * 是否每日首次启动
     *
     * @return 是否每日首次启动
     */
    private boolean isFirstEveryDay() {
        // Today's date as a yyyyMMdd integer, compared numerically with the stored one; a later
        // day is larger and counts as new, while a clock set back yields a smaller value and
        // returns false.
        int dateTime = Integer.parseInt(SdkEnvironment.getInstance().formatDate("yyyyMMdd"));
        if (dateTime > StorageProvider.getStorage().getInt("first_every_day_" + appId)) {
            // new day
            StorageProvider.getStorage().putInt("first_every_day_" + appId, dateTime);
            // 首次启动记录
            int activityDays = StorageProvider.increment("activite_days_" + this.appId, 1);// 自动递增+1
            // The persistent counter rises by one per new day, and its new value is mirrored into
            // the config.
            config.activeDays = activityDays;
            return true;
        }
        return false;
    }

    /**
     * A null map stays null, so only the common properties are sent.
     */
    public void track(String eventName, Map<String, Object> jsonProperties) {
        trackWithProps(eventName, jsonProperties != null ? new JSONObject(jsonProperties) : null);
    }

    /**
     * track-事件追踪
     *
     * @param eventName     事件名称
     * @param jsonProperties 事件属性
     */
    public void trackWithProps(String eventName, JSONObject jsonProperties) {
        // Checks run in order: enabled, non-empty name, then the disabled-event list; any failure
        // drops the event with only a debug log.
        if (!isEnabled()) {
            Logger.debug("app enable:" + isEnabled());
            return;
        }
        if (StringUtil.isEmpty(eventName)) {
            Logger.debug("eventName is NULL");
            return;
        }
        // config.disabledEvents lists event names that are silently dropped.
        if (config.disabledEvents.contains(eventName)) {
            Logger.debug("disable event:" + eventName);
            return;
        }
        // Starts from a copy of the stored super properties; the caller's properties are merged
        // into it.
        JSONObject finalProperties = buildCommonProps();
        if (jsonProperties != null) {
            try {
                // If merging throws, the event is still sent with whatever properties the merge
                // left.
                JsonUtil.mergeJSONObject(jsonProperties, finalProperties, TimeZone.getDefault());
            } catch (Exception e) {
                Logger.debug("mergeJSONObject" + e.getMessage());// 错误则不合并
            }
        }
        EventRecord event = new EventRecord();
        event.appId = this.appId;
        // Tracked events carry their name in eventName. User events use dataType instead.
        event.eventName = eventName;
        event.params = finalProperties;
        dispatchEvent(event);
    }

    private void dispatchEvent(EventRecord event) {
        // Only stores the event; uploading is up to DataUploader.
        DataUploader.getInstance().saveEvent(event);
    }

    public void userSetOnce(Map<String, Object> jsonProperties) {
        sendUser("user_setonce", jsonProperties);
    }

    public void userSet(Map<String, Object> jsonProperties) {
        sendUser("user_set", jsonProperties);
    }

    /**
     * Type strings used in this class are user_setonce, user_set and user_add.
     */
    public void sendUser(String type, Map<String, Object> jsonProperties) {
        sendUserWithProps(type, jsonProperties != null ? new JSONObject(jsonProperties) : null);
    }

    /**
     * Unlike track, this skips the name check, the disabled-event list and super properties;
     * params may be null.
     */
    public void sendUserWithProps(String type, JSONObject jsonProperties) {
        if (!isEnabled()) {
            Logger.debug("app enable:" + isEnabled());
            return;
        }
        EventRecord event = new EventRecord();
        event.appId = this.appId;
        event.dataType = type;
        event.params = jsonProperties;
        dispatchUserEvent(event);
    }

    private void dispatchUserEvent(EventRecord event) {
        DataUploader.getInstance().saveUser(event);
    }

    /**
     * 是否继续执行任务
     *
     * @return 是否继续
     */
    boolean isEnabled() {
        // Every track and user call is dropped until the static init finishes. After that, only a
        // config whose enable is exactly 1 may send.
        if (!initialized) {
            return false;
        }
        return config.enable == 1;
    }

    /**
     * Returns an empty object when nothing is stored or the stored text is not valid JSON; the key
     * appends the app id with no separator.
     */
    public JSONObject getSuperProperties() {
        synchronized (superPropsLock) {
            JSONObject ret = new JSONObject();
            String content = StorageProvider.getStorage().getString("__super_pros" + appId);
            if (content != null) {
                try {
                    ret = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return ret;
        }
    }

    /**
     * Any failure while reading or merging yields an empty object instead of an exception.
     */
    private JSONObject buildCommonProps() {
        JSONObject ret = new JSONObject();
        try {
            JSONObject superProps = getSuperProperties();
            JsonUtil.mergeJSONObject(superProps, ret, TimeZone.getDefault());
        } catch (Exception ignored) {
        }
        return ret;
    }

    public static void init(Application context, StateCallback callback) {
        init(context, callback, null);
    }
    /**
     * Only the first successful call creates sharedInstance; later calls still replace appContext
     * and initCallback. userKey is set before getInstance, so this app id becomes the primary one.
     */
    public static void init(Application context, StateCallback callback, String serverUrl) {
        appContext = context;
        initCallback = callback;
        if (sharedInstance == null) {
            String appId = DeviceInfo.getMetaString(context, "EAS_APP_ID");
            if (StringUtil.isEmpty(appId)) {
                if (initCallback != null) {
                    initCallback.onFailure("appId is NULL");
                }
                return;
            }
            SdkConfig.getInstance().userKey = appId;
            Logger.debug("[init] sharedInstance getMetaData appId:" + appId);
            sharedInstance = getInstance(context, appId, serverUrl);
            if (initCallback != null) {
                initCallback.onSuccess();
            }
        }
    }
    /**
     * 获取DataAgent实例
     *
     * @param context 上下文
     * @param appId   应用ID
     * @param url     服务器地址
     * @return DataAgent实例
     */
    public static DataAgent getInstance(Context context, String appId, String url) {
        // Empty app id reports failure through the init callback, when there is one, and returns
        // null.
        if (StringUtil.isEmpty(appId)) {
            if (initCallback != null) {
                initCallback.onFailure("appId is NULL");
            }
            return null;
        }
        // One-time setup; storage is initialized first because userKey resolution and later steps
        // read it.
        if (!initialized) {
            StorageProvider.init(context);
            if (StringUtil.isEmpty(SdkConfig.getInstance().userKey)) {
                SdkConfig.getInstance().userKey = DeviceInfo.getMetaString(context, "EAS_APP_ID");
                if (StringUtil.isEmpty(SdkConfig.getInstance().userKey)) {
                    SdkConfig.getInstance().userKey = appId;
                }

            }
            // A malformed non-empty URL throws IllegalArgumentException here, before the remaining
            // setup, and initialized stays false.
            validateServerUrl(url);
            SdkConfig.getInstance().init(context);
            DataUploader.getInstance().init(context);
            DbCache.getInstance(context);
            NetworkMonitor.getInstance().init(context);
            RegistrationReporter.reportRegistration();
            ConfigLoader.fetchConfig(appId);
            // When the environment invokes this callback, every existing agent retries its fid
            // request and its startup tasks.
            SdkEnvironment.getInstance().setCallback(() -> retryFidForAll());
            DataUploader.cleanExpiredData();
            // The listener is created and registered at most once per process.
            if (lifecycleTracker == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                lifecycleTracker = new LifecycleTracker();
                ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleTracker);
            }
            Logger.debug("[twoMinlaunch] start");
            // Posted before initialized is set; Handler() uses the calling thread's Looper, and a
            // failure to create it is swallowed below.
            scheduleLaunchEvent();
            initialized = true;
        }
        if (!initialized) {
            if (initCallback != null) {
                initCallback.onFailure("not init");
                return null;
            }
        }
        // Reuses the existing agent for this app id, so its constructor's device id and fid work
        // happens once per id.
        synchronized (instances) {
            DataAgent instance = instances.get(appId);
            if (instance == null) {
                instance = new DataAgent(appId);
                instances.put(appId, instance);
            }
            return instance;
        }
    }

    /**
     * Counts started minus stopped activities to detect when the app enters and leaves the
     * foreground.
     */
    public static class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
        private int activityCount = 0;
        private long lastPauseCheck = 0L;
        private long activityStartTime = SystemClock.elapsedRealtime();

        LifecycleTracker() {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            // If no primary agent exists yet, launchSent stays false, so a later start or the
            // delayed task can still send launch.
            if (!launchSent) {
                Map<String, Object> launchMap = new HashMap<>();
                synchronized (instances) {
                    Collection<DataAgent> agents = instances.values();
                    for (DataAgent instance : agents) {
                        if (instance.config.appId.equals(SdkConfig.getInstance().userKey)) {
                            launchSent = true;
                            instance.track("launch", launchMap);
                        }
                    }
                }
            }
            // Start time is reset only on the change from zero to one started activity, so
            // switching between activities keeps one span.
            if (activityCount == 1) {
                activityStartTime = SystemClock.elapsedRealtime();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            long now = System.currentTimeMillis();
            // Flushes at most once per 15 seconds; e.g. pauses at 0 s, 10 s and 20 s flush at 0 s
            // and 20 s.
            if (now - lastPauseCheck > 15000) {
                lastPauseCheck = now;
                if (DataUploader.getInstance().isInitialized()) {
                    DataUploader.getInstance().sendData(0x03);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Clamped so that an unmatched stop cannot drive the count negative.
            if (activityCount < 0) activityCount = 0;
            if (activityCount == 0 && activityStartTime != 0) {
                // Integer seconds; e.g. start at 100,000 ms and stop at 142,500 ms give 42, which
                // exceeds 15, so eas_app_end carries __play_time 42; spans of 15 s or less are not
                // reported.
                long sessionSeconds = (SystemClock.elapsedRealtime() - activityStartTime) / 1000;
                if (sessionSeconds > 15) {
                    Map<String, Object> playMap = new HashMap<>();
                    playMap.put("__play_time", sessionSeconds);
                    synchronized (instances) {
                        Collection<DataAgent> agents = instances.values();
                        for (DataAgent instance : agents) {
                            if (instance.appId.equals(SdkConfig.getInstance().userKey)) {
                                instance.track("eas_app_end", playMap);
                            }
                        }
                    }

                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }
    }


    /**
     * 所有实例重试fid
     */
    private static void retryFidForAll() {
        // Held for the whole loop; each retry may start an asynchronous fid request.
        synchronized (instances) {
            for (DataAgent instance : instances.values()) {
                instance.retryFidRequest();
            }
        }
    }

    /**
     * 验证服务器地址
     *
     * @param url 服务器地址
     */
    private static void validateServerUrl(String url) {
        // Null or empty URL is accepted without checks.
        if (StringUtil.isEmpty(url)) {
            return;
        }
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void reportEvent(String event, Map<String, Object> map) {
        // Static shortcuts do nothing until init has created sharedInstance.
        if (sharedInstance == null) {
            return;
        }
        sharedInstance.track(event, map);
    }

    public static void reportUserSet(Map<String, Object> map) {
        if (sharedInstance == null) {
            return;
        }
        sharedInstance.userSet(map);
    }

    public static void reportUserSetOnce(Map<String, Object> map) {
        if (sharedInstance == null) {
            return;
        }
        sharedInstance.userSetOnce(map);
    }

    /**
     * SDK日志级别
     *
     * @param isDebug 是否调试模式
     */
    public static void setDebug(boolean isDebug) {
        Logger.setDebug(isDebug);
    }


    /**
     * Fallback for launch: after 2000 ms it sends launch for the primary agent unless the
     * lifecycle callback already did.
     */
    private static void scheduleLaunchEvent() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("[twoMinlaunch] call launch");
                    if (!launchSent) {
                        Map<String, Object> launchMap = new HashMap<>();
                        synchronized (instances) {
                            for (DataAgent instance : instances.values()) {
                                if (instance.config.appId.equals(SdkConfig.getInstance().userKey)) {
                                    launchSent = true;
                                    instance.track("launch", launchMap);
                                }
                            }
                        }
                    } else {
                        Logger.debug("[twoMinlaunch] launch is call");
                    }
                }
            }, 2000);
        } catch (Exception ignore) {
        }
    }
}
