package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

/** Stand-in for SafeDK's brand safety: the intents it is shown are printed to the log under the tag "SafeDK". */
public class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String packageName) {
        Log.d("SafeDK", "ad click check " + packageName + " " + intent);
    }
}
