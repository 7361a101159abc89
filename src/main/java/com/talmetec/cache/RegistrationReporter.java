/*
 * Fetches the region code from the REG endpoint and stores it in SdkConfig and in storage.
 * reportRegistration needs a connection and no request already running. isRegistrationDue records
 * today's yyyyMMdd number before the request goes out, and every callback outcome clears
 * registering.
 */
package com.talmetec.cache;

import com.b.a.tracking.SdkConfig;
import com.talmetec.log.Logger;

public class RegistrationReporter {

    private static boolean registering = false;
    private static boolean dailyChecked = false;

    public static void reportRegistration(){
        if (!NetworkMonitor.getInstance().isNetworkConnected()){
            return;
        }
        if (registering){
            return;
        }
        registering = true;
        if (isRegistrationDue()){
            HttpRequester.get(HttpRequester.getRegUrl("REG"), null, null, false, new HttpRequester.HttpCallback() {
                @Override
                public void onSuccess(HttpRequester.HttpResponse response) {
                    // Only status 200 with a body of at least two characters is accepted; any
                    // other 2xx status falls to the else branch and is treated like a failure.
                    if (response.statusCode == 200 && response.body.length() >= 2){
                        Logger.debug("reg http request onSuccess：" + response.body);
                        SdkConfig.getInstance().regionCode = response.body;
                        StorageProvider.getStorage().putString("__reg_reo_count",response.body);
                        registering = false;
                    } else {
                        // On failure the stored date is adjusted through StorageProvider.increment
                        // with -1.
                        StorageProvider.increment("first_every_day__reg",-1);
                        registering = false;
                    }
                }
                @Override
                public void onFailure(HttpRequester.HttpResponse response) {
                    Logger.debug("reg http request  error: " + response.error);
                    StorageProvider.increment("first_every_day__reg",-1);
                    registering = false;
                }
            });
        } else {
            registering = false;
        }
    }

    private static boolean isRegistrationDue(){
        String date = SdkEnvironment.getInstance().formatDate("yyyyMMdd");
        int resetDate = Integer.parseInt(date);
        int lastTime = StorageProvider.getStorage().getInt("first_every_day__reg");
        // Compares yyyyMMdd strings as integers: it is due when today's number exceeds the stored
        // one by 7 or more, and the stored value is updated before any request is made.
        if (resetDate - lastTime >= 7){
            StorageProvider.getStorage().putInt("first_every_day__reg",resetDate);
            return true;
        }
        return false;
    }
}
