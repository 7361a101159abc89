/*
 * Holds per-app tracking identity and state, with one shared instance per app id kept in a static
 * map. The constructor loads the ids, the active-day count and the first start time from key-value
 * storage, using keys suffixed with the app id. It then reconciles the first start time with the
 * database cache.
 */
package com.b.a.tracking;

import com.talmetec.cache.DbCache;
import com.talmetec.cache.StorageProvider;
import com.talmetec.cache.StringUtil;
import com.talmetec.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppTracker {
    public String appId;
    public long firstStartTime;
    public String bid;
    public String fid;
    public int enable = 1;
    public List<String> disabledEvents = new ArrayList(0);
    public int activeDays;

    /**
     * Keyed by app id and locked on itself in getInstance, so concurrent callers for the same id
     * share one tracker.
     */
    private static final Map<String, AppTracker> instances = new HashMap();

    public static AppTracker getInstance(String appId) {
        synchronized (instances) {
            AppTracker instance = instances.get(appId);
            if (instance == null) {
                // Construction happens inside the lock, so the storage reads run once per app id.
                instance = new AppTracker(appId);
                instances.put(appId, instance);
            }
            return instance;
        }
    }

    public AppTracker(String appId) {
        this.bid = "";
        this.fid = "";
        this.appId = appId;

        bid = StorageProvider.getStorage().getString("__bid_" + appId);
        // The per-app fid wins; when "__fid_" plus the app id is empty, the global "__fid" value
        // is used instead.
        if (StringUtil.isEmpty(StorageProvider.getStorage().getString("__fid_" + appId))) {
            fid = StorageProvider.getStorage().getString("__fid");
        } else {
            fid = StorageProvider.getStorage().getString("__fid_" + appId);
        }

        this.activeDays = StorageProvider.getStorage().getInt("activite_days_" + this.appId, 0);
        // In debug mode the stored value is not read, so firstStartTime stays 0 and the
        // database-cache value, if any, is taken below.
        if (!SdkConfig.getInstance().debugMode) {
            this.firstStartTime = StorageProvider.getStorage().getLong("__first_start_time_" + this.appId, 0);
        }

        // Keep the first start time in sync between the file cache and the database cache
        if (this.firstStartTime == 0L) {
            String fts = DbCache.get("__first_start_time_" + this.appId);
            if (fts != null) {
                Logger.debug("当前文件缓存的第一次启动时间为0，数据库缓存的时间不为空 直接使用");
                // parseLong throws NumberFormatException if the cached text is not a number.
                this.firstStartTime = Long.parseLong(fts);
            } else {
                Logger.debug("当前文件缓存的第一次启动时间为0，数据库缓存的时间也为空，忽略");
            }
        } else {
            String fts = DbCache.get("__first_start_time_" + this.appId);
            if (fts == null) {
                Logger.debug("当前文件缓存的第一次启动时间不是0，数据库缓存的时间也为空，需要进行备份到数据库缓存");
                // Written only when missing, so an existing database value is never overwritten
                // from the file cache.
                DbCache.put("__first_start_time_" + this.appId, String.valueOf(this.firstStartTime));
            } else {
                Logger.debug("当前数据库缓存不为空，忽略");
            }
        }
    }
}
