/*
 * Constant tables of tracking upload base URLs (a default set, a "_CN" set and a v2 set), plus
 * host names of public NTP time servers. SdkConfig takes index 0 of each URL table as its primary
 * URL.
 */
package com.b.a.tracking;

public class Endpoints {
    public static final String[] TRACK_URLS = {
            "https://e5log1.analytics.example/track/app/",
            "https://e5log2.analytics.example/track/app/",
            "https://e5log3.analytics.example/track/app/"
    };

    public static final String[] TRACK_URLS_CN = {
            "https://e5log1.analytics-cn.example/track/app/",
            "https://e5log2.analytics-cn.example/track/app/",
            "https://e5log3.analytics-cn.example/track/app/"
    };

    public static final String[] TRACK_V2_URLS = {
            "https://e3log1.analytics.example/track/v2/",
            "https://e3log2.analytics.example/track/v2/",
            "https://e3log3.analytics.example/track/v2/"
    };

    /**
     * Host names only, with no scheme or port.
     */
    public static final String[] NTP_SERVERS = {
            "ntp.aliyun.com",
            "ntp.tencent.com",
            "time.google.com",
            "time.windows.com",
            "time.apple.com"
    };
}
