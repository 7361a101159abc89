package com.applovin.mediation;

/** Stand-in for the AppLovin SDK: also told when the user earned the reward. */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(String adUnitId);
}
