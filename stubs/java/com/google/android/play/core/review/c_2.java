package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play Core (obfuscated name kept): the review manager factory. */
public class c_2 {
    public static b_2 a(Context context) {
        return new b_2();
    }
}
