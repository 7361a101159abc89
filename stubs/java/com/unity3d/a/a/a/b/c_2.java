package com.unity3d.a.a.a.b;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): an ad's configuration; a() is its placement id. */
public class c_2 {
    private final String placementId;

    public c_2(String placementId) {
        this.placementId = placementId;
    }

    public String a() {
        return placementId;
    }
}
