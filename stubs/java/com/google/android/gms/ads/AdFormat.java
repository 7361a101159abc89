package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: the ad formats. */
public enum AdFormat {
    INTERSTITIAL, REWARDED
}
