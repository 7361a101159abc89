/*
 * Produces bidding signals for interstitial or rewarded formats from an AdRequest made by the
 * shared factory. The four-argument a picks the signal name from the interstitial flag and
 * delegates to the five-argument a. That method calls QueryInfo.generate with the matching
 * AdFormat and a callback that carries the name, the signals object and the listener.
 */
package com.unity3d.a.a.e.c;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.a.a.a.c.d;
import com.unity3d.a.a.a.c.e;
import com.unity3d.a.a.a.c.f;

public class b_2 extends e {
    private com.unity3d.a.a.e.a.a_2 a;

    public b_2(com.unity3d.a.a.e.a.a_2 requestFactory) {
        this.a = requestFactory;
    }

    @Override
    public void a(Context context, boolean interstitial, com.unity3d.a.a.a.a_2 signals, f listener) {
        a(context, interstitial ? "gmaScarBiddingInterstitialSignal" : "gmaScarBiddingRewardedSignal", interstitial, signals, listener);
    }

    @Override
    public void a(Context context, String signalName, boolean interstitial, com.unity3d.a.a.a.a_2 signals, f listener) {
        AdRequest request = this.a.b();
        QueryInfo.generate(context, interstitial ? AdFormat.INTERSTITIAL : AdFormat.REWARDED, request,
                new com.unity3d.a.a.e.c.a_2(signalName, new d<>(signals, listener)));
    }
}
