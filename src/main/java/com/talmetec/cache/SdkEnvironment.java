package com.talmetec.cache;

import com.b.a.tracking.Endpoints;
import com.talmetec.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's clock and readiness. When the network comes up the clock is synced by SNTP against
 * Endpoints.NTP_SERVERS in order, off the main thread; after that attempt the SDK is ready and the
 * callback runs.
 */
public class SdkEnvironment {
    private static final int NTP_TIMEOUT_MS = 3000;
    private static SdkEnvironment instance;

    public volatile boolean ready = false;
    public volatile boolean timeSynced = false;
    private volatile long timeOffset = 0L;
    private volatile Runnable callback;

    public static synchronized SdkEnvironment getInstance() {
        if (instance == null) {
            instance = new SdkEnvironment();
        }
        return instance;
    }

    private SdkEnvironment() {
    }

    /**
     * The device's time zone, sent with each event.
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void onNetworkAvailable() {
        new Thread(this::syncTime, "sdk-ntp").start();
    }

    private void syncTime() {
        for (String host : Endpoints.NTP_SERVERS) {
            NtpClient client = new NtpClient();
            if (client.syncTime(host, NTP_TIMEOUT_MS)) {
                timeOffset = client.getOffset();
                timeSynced = true;
                Logger.debug("ntp synced with " + host + ", offset " + timeOffset);
                break;
            }
        }
        ready = true;
        Runnable cb = callback;
        if (cb != null) {
            cb.run();
        }
    }

    public boolean isCalibrated() {
        return timeSynced;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    /**
     * The local clock corrected by the SNTP offset, in milliseconds.
     */
    public long currentTime() {
        return System.currentTimeMillis() + timeOffset;
    }

    public String formatDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(currentTime()));
    }
}
