package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.d.e;

/** Stand-in for Play Core (obfuscated name kept): the review manager: a() asks for a review flow, a(activity, info) shows it. */
public class b_2 {
    public e<ReviewInfo> a() {
        return new e<>(new ReviewInfo(), null);
    }

    public e<Void> a(Activity activity, ReviewInfo info) {
        Log.i("PlayCoreReview", "review flow shown over " + activity.getClass().getSimpleName());
        return new e<>(null, null);
    }
}
