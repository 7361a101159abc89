package com.yifants.sdk;

/** Stand-in for Yifan's SDK: online parameters from the run's settings (system properties "yifan.rc.KEY"). */
public class SDKAgent {
    public static String getOnlineParam(String key) {
        return System.getProperty("yifan.rc." + key);
    }
}
