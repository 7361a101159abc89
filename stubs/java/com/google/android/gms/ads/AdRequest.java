package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads: an ad request for one ad unit. */
public class AdRequest {
    public final String adUnitId;

    public AdRequest(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
