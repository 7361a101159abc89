package com.unity3d.a.a.a.c;

import com.unity3d.a.a.a.a_2;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): a signal request: where its signal goes and whom to tell. */
public class d<T extends a_2> {
    public final T a;
    public final f b;

    public d(T signals, f listener) {
        this.a = signals;
        this.b = listener;
    }
}
