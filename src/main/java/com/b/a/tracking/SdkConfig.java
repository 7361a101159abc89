/*
 * Process-wide SDK settings. A lazily created singleton holds device and app metadata, which
 * init(Context) fills from device queries, manifest meta-data and stored values. Static fields
 * hold upload tuning and the primary endpoint URLs. init also resolves the region code from three
 * stored keys and copies lifetime session ids into keys suffixed with userKey, so userKey should
 * be assigned before init; a null userKey yields keys ending in "null".
 */
package com.b.a.tracking;

import android.content.Context;

import com.talmetec.cache.DeviceInfo;
import com.talmetec.cache.SdkEnvironment;
import com.talmetec.cache.StorageProvider;
import com.talmetec.cache.StringUtil;

public class SdkConfig {
    private static SdkConfig instance;

    /**
     * Each primary URL is the first entry of its Endpoints table.
     */
    public static String primaryTrackUrl = Endpoints.TRACK_URLS[0];
    public static String primaryTrackUrlCn = Endpoints.TRACK_URLS_CN[0];
    public static String primaryTrackV2Url = Endpoints.TRACK_V2_URLS[0];
    public int sdkType = 1;
    public static int sessionCounter;
    public String osVersion = "";
    public String versionName = "";
    public String packageName = "";
    public String did = "";
    public String manufacturer = "";
    public String deviceModel = "";
    public String deviceCategory = "";
    public String screenHeight = "";
    public String screenWidth = "";
    public String language = "";
    public String sdkVersion = "";
    public String regionCode = "";
    public String channel = "";
    public boolean inland = false;
    public String timeZone = "";
    public int environment = 1;
    /**
     * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000, which exceeds int
     * range, hence the 30L literal.
     */
    public static long sessionTimeout = 30L * 24 * 60 * 60 * 1000;
    public static long lastSessionTime;
    public static int maxEvents = 10000;
    public String userKey;
    public static boolean debugMode = false;
    public static int uploadGap = 25;
    public static int batchSize = 50;

    /**
     * Not synchronized; the first call creates an instance with default field values, and init
     * must run afterwards to fill them.
     */
    public static SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }

    private SdkConfig() {
    }

    public void init(Context context) {
        this.osVersion = DeviceInfo.getOsVersion();
        this.versionName = DeviceInfo.getVersionName(context);
        this.sdkVersion = "5.0.35";
        this.packageName = context.getPackageName();
        this.manufacturer = DeviceInfo.getManufacturer();
        this.deviceModel = DeviceInfo.getModel();
        this.language = DeviceInfo.getLanguage();
        this.timeZone = SdkEnvironment.getTimeZone();
        // A large screen is reported as "pad", anything else as "phone".
        this.deviceCategory = DeviceInfo.isLargeScreen(context) ? "pad" : "phone";
        this.channel = DeviceInfo.getMetaString(context, "APP_STORE");
        this.inland = DeviceInfo.getMetaBoolean(context, "APP_INLAND");
        int[] screenSize = DeviceInfo.getScreenSize(context);
        // Index 0 of the returned array is the width and index 1 the height, both stored as
        // decimal strings.
        this.screenWidth = String.valueOf(screenSize[0]);
        this.screenHeight = String.valueOf(screenSize[1]);
        // 0 marks a test device, 1 everything else, matching the field default.
        this.environment = DeviceInfo.isTestDevice(context) ? 0 : 1;
        this.regionCode = StorageProvider.getStorage().getString("geo_cty");
        // "geo_cty" is tried first, then "_geo_cty" when it is empty; a non-empty registered value
        // below overrides both.
        if (StringUtil.isEmpty(this.regionCode)) {
            this.regionCode = StorageProvider.getStorage().getString("_geo_cty");
        }

        // The region answer that RegistrationReporter keeps wins when there is one.
        String registered = StorageProvider.getStorage().getString("__reg_reo_count");
        if (StringUtil.isNotEmpty(registered)) this.regionCode = registered;
        // Falls back to 25 when no upload gap was stored.
        uploadGap = StorageProvider.getStorage().getInt("__gap_v", 25);
        // Copy lifetime session ids from the older keys when the per-user keys are still unset
        String key = "user__lifetime_session_id" + this.userKey;
        // Zero means unset; the old id is copied only when it is positive, so a missing or
        // non-positive old id leaves the new key at 0.
        if (StorageProvider.getStorage().getLong(key, 0) == 0L) {
            long oldSessionId = StorageProvider.getStorage().getLong("__lifetime_session_id", 0);
            if (oldSessionId > 0L) {
                StorageProvider.getStorage().putLong(key, oldSessionId);
            }
        }
        key = "event__lifetime_session_id" + this.userKey;
        if (StorageProvider.getStorage().getLong(key, 0) == 0L) {
            // The event key is seeded from the stored "user_lifetime_session_id" value, which is a
            // different key from the per-user one filled just above.
            long oldSessionId = StorageProvider.getStorage().getLong("user_lifetime_session_id", 0);
            if (oldSessionId > 0L) {
                StorageProvider.getStorage().putLong(key, oldSessionId);
            }
        }
    }
}
