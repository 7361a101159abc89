package com.unity3d.a.a.e.a;

import com.google.android.gms.ads.AdRequest;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): makes the Google Mobile Ads requests for one ad unit. */
public class a_2 {
    public final com.unity3d.a.a.a.a.a_2 a;

    public a_2(com.unity3d.a.a.a.a.a_2 id) {
        this.a = id;
    }

    public AdRequest b() {
        return new AdRequest(a.a);
    }
}
