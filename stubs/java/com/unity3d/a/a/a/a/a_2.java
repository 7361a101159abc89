package com.unity3d.a.a.a.a;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): the ad unit id a request is made for. */
public class a_2 {
    public final String a;

    public a_2(String id) {
        this.a = id;
    }
}
