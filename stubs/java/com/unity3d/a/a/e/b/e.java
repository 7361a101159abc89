package com.unity3d.a.a.e.b;

import android.content.Context;

import com.unity3d.a.a.a.b.b_2;
import com.unity3d.a.a.a.d;
import com.unity3d.a.a.a.h;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): a rewarded ad; a(callback) loads it and calls back once it has loaded. */
public class e {
    public final com.unity3d.a.a.e.a.a_2 requests;

    public e(Context context, com.unity3d.a.a.e.a.a_2 requests, com.unity3d.a.a.a.b.c_2 config, d<?> handler, h listener) {
        this.requests = requests;
    }

    public void a(b_2 callback) {
        requests.b();
        callback.a();
    }
}
