/*
 * Queues tracking records, stores them in CacheStore and uploads them in batches to the "V5DATA"
 * endpoint, while a separate loop drains a LegacyStore to "V3DATA". init must run first: it
 * restores the request count and payload hashes from StorageProvider and assigns the static stores
 * that the other methods use. Uploads start from three places: the periodic timer from startTimer,
 * a batch-size check after each save, and sendData. All three end in the synchronized doSend. A
 * payload is persisted under "data_cache_yf" before posting and removed only on a 200 response, so
 * a failed upload resends the same bytes with a higher request count.
 */
package com.talmetec.sdk.tracking.upload;

import android.content.Context;

import com.talmetec.cache.EventJsonBuilder;
import com.talmetec.cache.HashUtil;
import com.talmetec.cache.HttpRequester;
import com.talmetec.cache.NetworkMonitor;
import com.talmetec.cache.SdkEnvironment;
import com.talmetec.cache.StorageProvider;
import com.talmetec.cache.StringUtil;
import com.b.a.tracking.AppTracker;
import com.b.a.tracking.EventRecord;
import com.b.a.tracking.SdkConfig;
import com.talmetec.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class DataUploader {
    /**
     * True while no V5 upload is in flight. doSend clears it before posting, and each callback,
     * early return or caught exception sets it back; the queuing methods check it so sends don't
     * pile up during an upload.
     */
    private static volatile boolean canSend = true;
    /**
     * The same in-flight gate for the V3 loop in sendV3Data, kept separate so the two uploads
     * don't block each other.
     */
    private static volatile boolean canSendV3 = true;
    /**
     * Runs 3 core and at most 5 threads with a 50-slot queue; once the queue is full and 5 threads
     * are busy, execute throws and the callers only log it, so that save or send is dropped.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 1L, TimeUnit.SECONDS,
            new LinkedBlockingDeque<>(50));
    private static CacheStore store;
    private static LegacyStore legacyStore;
    /**
     * Maps a payload hash to the second it was cached; doSend only asks whether the current
     * cacheMd is a key, which decides whether the request count goes up.
     */
    private HashMap cacheTimes = new HashMap();
    /**
     * Milliseconds of the last doSend that got past the two-second throttle.
     */
    private long lastSendTime = 0;
    /**
     * Attempts made for the payload now waiting, persisted under "__requestsum_yf" and reset to 0
     * after a 200 response.
     */
    private static AtomicInteger requestSum;
    /**
     * successMd is the hash of the last payload the server accepted with 200; cacheMd is the hash
     * of the payload now waiting. Both become "UNKNOWN" when nothing is stored.
     */
    private static volatile String successMd, cacheMd;
    /**
     * Static, so init does its setup once per process however often it is called.
     */
    private static boolean initialized = false;
    private static DataUploader instance;


    private DataUploader() {
    }

    static public DataUploader getInstance() {
        // Created lazily on first call; init still has to run before anything is saved or sent,
        // since the stores are assigned there.
        if(instance == null) {
            instance = new DataUploader();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void startTimer() {
        try {
            // First run comes after 5 s, then every uploadGap seconds (uploadGap 30 gives 30000
            // ms). A period of 0 or less makes schedule throw, which is only logged.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        doSend(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5000, SdkConfig.uploadGap * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void init(final Context context) {

        if(!initialized) {
            initialized = true;
            // State is restored before the stores are touched, because doSend reads requestSum,
            // successMd and cacheMd.
            restoreState();
            store = getStore(context);
            // The V3 timer is set up only if the store exists at init; it ticks first after 5 s,
            // then every uploadGap seconds, and cancels itself once store.exists turns false.
            if (store.exists(context)) {
                final Timer timer;
                legacyStore = getLegacyStore(context);
                try {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!store.exists(context)) {
                                Logger.debug("senddata v3 db file not find timer cancel");
                                if(timer != null)
                                    timer.cancel();
                                return;
                            }
                            try {
                                sendV3Data(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 5000, SdkConfig.uploadGap * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void cleanExpiredData() {
        // The cutoff is now minus sessionTimeout when no last session is recorded, else now minus
        // lastSessionTime; for example, lastSessionTime 0, now 100000 and sessionTimeout 30000
        // give 70000. It needs init to have run, since init assigns store.
        long t = (0 == SdkConfig.lastSessionTime ? SdkEnvironment.getInstance().currentTime() - SdkConfig.sessionTimeout
                : SdkEnvironment.getInstance().currentTime() - SdkConfig.lastSessionTime) ;
        Date date = new Date(t);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss.SSS");
        String expireTime = simpleDateFormat.format(date);
        Logger.debug("clean data befor time:" + expireTime);
        store.deleteBefore(t);
    }

    private void restoreState() {
        // A stored -1 means no count was saved, so counting starts at 0.
        if (StorageProvider.getStorage().getInt("__requestsum_yf") == -1) {
            requestSum = new AtomicInteger(0);
        } else {
            requestSum = new AtomicInteger(StorageProvider.getStorage().getInt("__requestsum_yf"));
        }
        successMd = StorageProvider.getStorage().getString("__sucessMd_yf");
        if (StringUtil.isBlank(successMd)) {
            successMd = "UNKNOWN";
        }
        cacheMd = StorageProvider.getStorage().getString("__cacheMd_yf");
        if (StringUtil.isBlank(cacheMd)) {
            cacheMd = "UNKNOWN";
        }
        // Registers the restored waiting hash, so a payload left from an earlier run still raises
        // the request count when it is resent.
        cacheTimes.put(cacheMd,SdkEnvironment.getInstance().currentTime() / 1000);
    }

    protected CacheStore getStore(Context context) {
        return CacheStore.getInstance(context);
    }

    protected LegacyStore getLegacyStore(Context context) {
        return  LegacyStore.getInstance(context);
    }

    public void saveEvent(EventRecord data) {
        // Sets eventId on the caller's own record before it is queued; saveUser does the same with
        // "user".
        data.eventId = "event";
        saveData(data);
    }

    public void saveUser(EventRecord data) {
        data.eventId = "user";
        saveData(data);
    }

    private void saveData(final EventRecord data) {
        try {
            // Building the JSON and writing to the store happen on a pool thread; if the pool
            // rejects the task, the record is logged and not stored.
            executor.execute(new SaveDataTask(data));
        } catch (Exception e) {
            Logger.error("Save data threadPoolExecutor execute failed exception: " + e.getMessage());
        }
    }

    private void scheduleLimitCheck() {
        // Skipped while an upload is in flight; the next timer tick or save checks again.
        if(canSend) {
            try {
                executor.execute(() -> checkLimit());
            } catch (Exception e) {
                Logger.error("checkSend threadPoolExecutor execute failed exception: " + e.getMessage());
            }
        }
    }

    private void checkLimit() {
        // Reaching batchSize stored records triggers a type 2 send, which doSend's throttle and
        // gate may still skip.
        if(store.count() >= SdkConfig.batchSize) {
            try {
                doSend(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendData(final int type) {
        // The type is only logged in doSend (1 timer, 2 batch limit, 3 pause, 4 flush), and every
        // type goes through the same checks.
        if(canSend) {
            try {
                executor.execute(() -> sendDataQuietly(type));
            } catch (Exception e) {
                Logger.error("sendData threadPoolExecutor execute failed exception: " + e.getMessage());
            }
        }
    }

    private void sendDataQuietly(int type) {
        try {
            doSend(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on this instance, so the throttle check and the canSend flip happen for one
     * caller at a time; the HTTP callbacks are not synchronized and reopen canSend themselves.
     */
    private synchronized void doSend(int type) {

        switch (type) {
            case 1:
                Logger.debug("duplicate sendData type is time gap");
                break;
            case 2:
                Logger.debug("duplicate sendData type is limit");
                break;
            case 3:
                Logger.debug("duplicate sendData type is pause");
                break;
            case 4:
                Logger.debug("duplicate sendData type is flush");
                break;
        }
        // at most one send attempt every two seconds
        if ((System.currentTimeMillis() - lastSendTime) < 2000) {
            Logger.debug(" two seconds dones't sendData type:" + type);
            return ;
        }
        // The time is stamped before the network and fid checks, so even a send that is then
        // skipped holds off others for two seconds.
        lastSendTime = System.currentTimeMillis();
        boolean isNetworkAvailable = NetworkMonitor.getInstance().isNetworkConnected();
        boolean isCalibrated = SdkEnvironment.getInstance().isCalibrated();
        Logger.debug("send check v5 isNetworkAvailable:" + isNetworkAvailable + ",isCalibrated:" + isCalibrated + " ,hasSend: " + canSend);
        if (isNetworkAvailable && isCalibrated) {
            String fid = AppTracker.getInstance(SdkConfig.getInstance().userKey).fid;
            // fid is looked up by userKey; an empty value or the literal string "null" means there
            // is no id yet, and nothing is sent.
            if(StringUtil.isEmpty(fid) || fid.equals("null") ) {
                Logger.debug("send check v5 fid is null");
                return;
            }
            if (!canSend) {
                return;
            }
            canSend = false;
            try {
                // a pending payload is kept until the server accepts it
                String data = StorageProvider.getStorage().getString("data_cache_yf");
                if (StringUtil.isBlank(data)) {
                    // A new batch is read from the store only when no payload is waiting.
                    String eventDatas = store.getEventDatas();
                    if (StringUtil.isBlank(eventDatas)) {
                        Logger.debug("eventData and getEventDatas isBlank");
                        canSend = true;
                        return;
                    } else {
                        // For example, data "abc" becomes the md5 of "abc", then "#", then "abc";
                        // the hash becomes cacheMd and is persisted so that a restart resumes the
                        // same payload.
                        String datamd5 = HashUtil.md5(eventDatas);
                        data = datamd5 + "#" + eventDatas;
                        cacheTimes.put(datamd5, SdkEnvironment.getInstance().currentTime() / 1000);
                        cacheMd = datamd5;
                        StorageProvider.getStorage().putString("__cacheMd_yf", cacheMd);
                    }
                }
                if (StringUtil.isBlank(data)) {
                    Logger.debug("eventData isBlan");
                    canSend = true;
                    return;
                }
                // Written before posting, so a failure leaves the payload in place for the next
                // attempt.
                StorageProvider.getStorage().putString("data_cache_yf", data);

                long utc = SdkEnvironment.getInstance().currentTime() / 1000;
                // True for a hash cached in this run or restored at init; the persisted count then
                // goes up by one for each attempt.
                boolean containsKey = cacheTimes.containsKey(cacheMd);
                if (containsKey) {
                    StorageProvider.getStorage().putInt("__requestsum_yf", requestSum.incrementAndGet());
                }
                // For example, utc 5000, requestSum 2, successMd "UNKNOWN" and data "h#payload"
                // give "5000#2::UNKNOWN::h#payload".
                final String params = utc + "#" + requestSum + "::" + successMd + "::" + data;
                HttpRequester.post(HttpRequester.getComUrl("V5DATA", SdkConfig.getInstance().userKey), null, params, false,
                        new HttpRequester.HttpCallback() {
                            @Override
                            public void onSuccess(HttpRequester.HttpResponse response) {
                                // Only status 200 promotes cacheMd to successMd, clears the
                                // waiting payload and resets the count; any other status keeps the
                                // payload for a retry.
                                if (response.statusCode == 200) {
                                    StorageProvider.getStorage().remove("data_cache_yf");
                                    successMd = cacheMd;
                                    StorageProvider.getStorage().putString("__sucessMd_yf", successMd);
                                    StorageProvider.getStorage().remove("__cacheMd_yf");
                                    cacheTimes.remove(cacheMd);
                                    requestSum = new AtomicInteger(0);
                                    StorageProvider.getStorage().putInt("__requestsum_yf", 0);
                                    Logger.debug("Test--duplicate--onSuccess--sucessMd：" + successMd + " cacheMd：" + cacheMd + "\n" + "params：" +
                                            params);
                                    canSend = true;
                                    return;
                                }
                                canSend = true;
                            }

                            @Override
                            public void onFailure(HttpRequester.HttpResponse response) {
                                Logger.debug("Test--duplicate--send error:" + response.statusCode + ":" + response.body);
                                // The payload and count stay as they are, so the next send posts
                                // the same data with a higher count.
                                canSend = true;
                            }
                        });
            } catch (Exception e) {
                // Any exception, such as one from storage, reopens the gate so that later sends
                // are not blocked for good.
                Logger.error("send error:" + e.getMessage());
                canSend = true;
            }
        }
    }

    /**
     * Drains the legacy store through "data_cache" using the same waiting-payload pattern as
     * doSend, but with no throttle, no fid check and no request count.
     */
    private void sendV3Data(final Context context) {
        boolean isNetworkAvailable = NetworkMonitor.getInstance().isNetworkConnected();
        boolean isCalibrated = SdkEnvironment.getInstance().isCalibrated();
        Logger.debug("Test--DBV3--send check v3 isNetworkAvailable:" + isNetworkAvailable + ",isCalibrated:" + isCalibrated + " ,hasSendv3: " + canSendV3);
        if (isNetworkAvailable && isCalibrated) {
            if (!canSendV3) {
                return;
            }
            canSendV3 = false;
            try {
                String data = StorageProvider.getStorage().getString("data_cache");
                if (StringUtil.isBlank(data)) {
                    if (legacyStore == null) return;
                    String eventDatas = legacyStore.getData();
                    if (StringUtil.isBlank(eventDatas)) {
                        // With nothing left in the legacy store, migrate is called and the gate
                        // reopens; the timer in init stops once store.exists reports false.
                        store.migrate(context);
                        canSendV3 = true;
                        return;
                    } else {
                        data = HashUtil.md5(eventDatas) + "#" + eventDatas;
                    }
                }
                if (StringUtil.isBlank(data)) {
                    store.migrate(context);
                    canSendV3 = true;
                    return;
                }

                StorageProvider.getStorage().putString("data_cache", data);
                // Params are the current seconds, then "#", then the hash-prefixed data.
                final String params = (SdkEnvironment.getInstance().currentTime() / 1000) + "#" + data;

                HttpRequester.post(HttpRequester.getComUrl("V3DATA", SdkConfig.getInstance().userKey), null, params, false,
                        new HttpRequester.HttpCallback() {
                            @Override
                            public void onSuccess(HttpRequester.HttpResponse response) {
                                // Any onSuccess clears the waiting payload, whatever the status
                                // code.
                                StorageProvider.getStorage().remove("data_cache");
                                Logger.debug("Test--DBV3--send success:" + params);
                                canSendV3 = true;
                            }

                            @Override
                            public void onFailure(HttpRequester.HttpResponse response) {
                                Logger.debug("Test--DBV3--send error:" + response.statusCode + ":" + response.body);
                                canSendV3 = true;
                            }
                        });
            } catch (Exception e) {
                Logger.error("Test--DBV3--send error:" + e.getMessage());
                canSendV3 = true;
            }
        }
    }

    /**
     * Runs on the pool: converts the record to JSON, saves it under its eventId and then queues
     * the batch-size check, so the check counts the new row.
     */
    private class SaveDataTask implements Runnable {
        private EventRecord data;

        public SaveDataTask(EventRecord data) {
            this.data = data;
        }

        @Override
        public void run() {
            try {
                JSONObject json = EventJsonBuilder.build(data);
                store.save(data.eventId, json);
                //  判断是否达到批量发送上限
                scheduleLimitCheck();
            } catch (Exception e) {
                Logger.error("Save data failed exception: " + e.getMessage());
            }
        }
    }
}
