/*
 * Drives checkPolicy and the network error dialog of the policy2 package on a Robolectric activity
 * whose connectivity is cut before the builder checks it. The test reads the dialog back from
 * ShadowDialog, clicks its two buttons, and checks which intent was started and whether the dialog
 * is still showing. A final checkPolicy on the same activity must then return false, where the
 * first call returned true.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.appsdk.policy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Offline, checkPolicy shows the network dialog; its buttons open the settings or close it. */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorDialogTest {
    @Test
    public void offlineShowsTheNetworkDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PolicySdk.checkPolicy(activity));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the builder's checkNetwork must report false and show its dialog.
        shadowOf(cm).setActiveNetworkInfo(null);

        com.ixtafen.policy2.NetworkErrorDialog.Builder builder = new com.ixtafen.policy2.NetworkErrorDialog.Builder(activity);
        assertFalse(builder.checkNetwork());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ew_policy_goto_setting).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Going to the settings also closes the dialog.
        assertFalse(dialog.isShowing());

        // The earlier dialog reference is used after this call, so showDialog must reshow the same
        // Dialog rather than build a new one.
        builder.showDialog();
        dialog.findViewById(R.id.ew_policy_i_know).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PolicySdk.checkPolicy(activity));
    }
}
