package com.unity3d.a.a.a.c;

import android.content.Context;

import com.unity3d.a.a.a.a_2;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): the bidding signals maker. */
public abstract class e {
    public abstract void a(Context context, boolean interstitial, a_2 signals, f listener);

    public abstract void a(Context context, String signalName, boolean interstitial, a_2 signals, f listener);
}
