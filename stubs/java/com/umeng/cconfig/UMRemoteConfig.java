package com.umeng.cconfig;

/** Stand-in for Umeng remote config: values from the run's settings (system properties "umeng.rc.KEY"). */
public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getConfigValue(String key) {
        return System.getProperty("umeng.rc." + key);
    }
}
