package com.unity3d.a.a.a;

import android.content.Context;

import com.unity3d.a.a.a.b.c_2;
import com.unity3d.a.a.a.c.e;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): the ad adapter base: its signals maker (a), the loaded ads by placement (b) and the handler (d). */
public abstract class j {
    public e a;
    public final Map<String, Object> b = new HashMap<>();
    protected final d<l> d;

    public j(d<l> handler) {
        this.d = handler;
    }

    public abstract void a(Context context, c_2 config, g listener);

    public abstract void a(Context context, c_2 config, h listener);
}
