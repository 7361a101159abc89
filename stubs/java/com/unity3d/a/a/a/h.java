package com.unity3d.a.a.a;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): a rewarded ad's listener. */
public interface h {
}
