package com.adjust.sdk;

import android.util.Log;

/** Stand-in for the Adjust SDK: tracked events are printed to the log under its tag. */
public class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "event " + event.token);
    }
}
