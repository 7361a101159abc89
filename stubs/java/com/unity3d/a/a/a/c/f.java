package com.unity3d.a.a.a.c;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): told when a signal is ready (a) or failed (b). */
public interface f {
    void a(String signalName);

    void b(String signalName, String error);
}
