package com.unity3d.a.a.a;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): the kind of event an adapter's handler takes. */
public interface l {
}
