package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxRewardedAdListener;

/** Stand-in for the AppLovin SDK: a rewarded ad unit; a showing is watched to its end, so the reward is earned. */
public class MaxRewardedAd extends MaxInterstitialAd {
    public MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    @Override
    protected void watched() {
        ((MaxRewardedAdListener) listener).onUserRewarded(adUnitId);
    }
}
