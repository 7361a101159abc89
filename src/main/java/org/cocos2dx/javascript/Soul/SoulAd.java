/*
 * A lazily created singleton wrapping one AppLovin MAX rewarded ad and one interstitial, which
 * reports how they end to the game's scripts through SDKWrapper.event. init has to run after
 * SDKWrapper.init, because it needs the stored activity, and before initAds, whose SDK-ready
 * callback loads both ads. Each ad is loaded again after it is hidden or fails to show.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;

import org.cocos2dx.javascript.SDKWrapper;

/**
 * Rewarded and interstitial ads through AppLovin MAX; the game hears how each showing ended.
 */
public class SoulAd {
    private static final String REWARD_UNIT = "soul_rewarded";
    private static final String INTERS_UNIT = "soul_interstitial";
    private static SoulAd instance;
    private MaxRewardedAd rewardedAd;
    private MaxInterstitialAd interstitialAd;
    /**
     * rewardId and rewarded are set by playReward and read by the listener for the current
     * showing, so only one rewarded showing is tracked at a time.
     */
    private String rewardId = "";
    private boolean rewarded;

    public static SoulAd getInstance() {
        if (instance == null) {
            instance = new SoulAd();
        }
        return instance;
    }

    public void init() {
        Activity activity = SDKWrapper.getInstance().getActivity();
        rewardedAd = new MaxRewardedAd(REWARD_UNIT, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(String adUnitId) {
                // Marks the showing as earned, so that onAdHidden reports its id when the ad
                // closes.
                rewarded = true;
                SDKWrapper.getInstance().event("SOUl_SDK_REWARD_SUCCESS", rewardId);
            }

            @Override
            public void onAdLoaded(String adUnitId) {
                SDKWrapper.getInstance().event("SOUl_SDK_REWARD_LOADED", "");
            }

            @Override
            public void onAdLoadFailed(String adUnitId, int errorCode) {
                Log.e("SoulAd", "rewarded load failed " + errorCode);
            }

            @Override
            public void onAdDisplayFailed(String adUnitId) {
                SDKWrapper.getInstance().event("SOUl_SDK_REWARD_FAIL", rewardId);
                // Reloads so that the next playReward has an ad to show.
                rewardedAd.loadAd();
            }

            @Override
            public void onAdHidden(String adUnitId) {
                // A close without a reward sends an empty id: after playReward("coins"), closing
                // early gives REWARD_CLOSE with "", while a finished view gives "coins".
                SDKWrapper.getInstance().event("SOUl_SDK_REWARD_CLOSE", rewarded ? rewardId : "");
                rewardedAd.loadAd();
            }
        });
        interstitialAd = new MaxInterstitialAd(INTERS_UNIT, activity);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(String adUnitId) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, int errorCode) {
                Log.e("SoulAd", "interstitial load failed " + errorCode);
            }

            @Override
            public void onAdDisplayFailed(String adUnitId) {
                interstitialAd.loadAd();
            }

            @Override
            public void onAdHidden(String adUnitId) {
                SDKWrapper.getInstance().event("SOUl_SDK_INTERS_CLOSE", "");
                interstitialAd.loadAd();
            }
        });
    }

    public void initAds(String gmaAppId, String admobAppId) {
        Log.i("SoulAd", "initAds " + gmaAppId + " " + admobAppId);
        // Loading starts only once the SDK reports that it is initialized; the two app-id
        // arguments are only logged.
        AppLovinSdk.getInstance(SDKWrapper.getInstance().getContext()).initializeSdk(() -> {
            rewardedAd.loadAd();
            interstitialAd.loadAd();
        });
    }

    public void loadReward() {
        // Starts a load only when no ad is ready, so an ad that is already ready is not replaced.
        if (!rewardedAd.isReady()) {
            rewardedAd.loadAd();
        }
    }

    public void playReward(String id) {
        rewardId = id;
        // Clears the earned flag before each showing, so a reward from an earlier showing does not
        // carry over.
        rewarded = false;
        rewardedAd.showAd();
    }

    /**
     * The game could not use a reward: it hears the failure, and a new ad is loaded.
     */
    public void playRewardFail(String id) {
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_FAIL", id);
        loadReward();
    }

    public void showInterstitial() {
        interstitialAd.showAd();
    }

    public void debug() {
        AppLovinSdk.getInstance(SDKWrapper.getInstance().getContext()).showMediationDebugger();
    }
}
