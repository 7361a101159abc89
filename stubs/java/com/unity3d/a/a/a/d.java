package com.unity3d.a.a.a;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): the handler an adapter reports to. */
public class d<T> {
}
