/*
 * A single tracked event that captures its start times at construction. dataStatus is 2 when
 * SdkEnvironment reports a synced clock and 1 otherwise.
 */
package com.b.a.tracking;

import android.os.SystemClock;

import com.talmetec.cache.SdkEnvironment;

import org.json.JSONObject;

public class EventRecord {
    public String eventId;
    public String dataType;
    public String appId;
    public String eventName;
    public JSONObject params;
    public long elapsedStart = SystemClock.elapsedRealtime();
    public long timestamp = SdkEnvironment.getInstance().currentTime();
    public int dataStatus = SdkEnvironment.getInstance().timeSynced ? 2 : 1;
}
