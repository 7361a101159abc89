package com.unity3d.a.a.a.b;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): called once an ad has loaded. */
public interface b_2 {
    void a();
}
