package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAdListener;

/** Stand-in for the AppLovin SDK: an interstitial ad unit. A load fills unless the run's setting "ads.fill" is false; a
 * showing is printed and closes at once. */
public class MaxInterstitialAd {
    protected final String adUnitId;
    protected MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        boolean fill = !"false".equals(System.getProperty("ads.fill"));
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = fill;
            if (fill) listener.onAdLoaded(adUnitId);
            else listener.onAdLoadFailed(adUnitId, 204);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            listener.onAdDisplayFailed(adUnitId);
            return;
        }
        ready = false;
        Log.i("AppLovinSdk", "ad shown " + adUnitId);
        watched();
        listener.onAdHidden(adUnitId);
    }

    protected void watched() {
    }
}
