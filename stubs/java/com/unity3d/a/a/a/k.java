package com.unity3d.a.a.a;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): runs a task on the main thread. */
public class k {
    public static void a(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
