package com.applovin.mediation;

/** Stand-in for the AppLovin SDK: told how an ad's load and showing went. */
public interface MaxAdListener {
    void onAdLoaded(String adUnitId);

    void onAdLoadFailed(String adUnitId, int errorCode);

    void onAdDisplayFailed(String adUnitId);

    void onAdHidden(String adUnitId);
}
