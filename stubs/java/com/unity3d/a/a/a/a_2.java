package com.unity3d.a.a.a;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): the bidding signals collected, by name. */
public class a_2 {
    public final Map<String, String> a = new HashMap<>();
}
