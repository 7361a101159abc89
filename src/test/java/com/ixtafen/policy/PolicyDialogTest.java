/*
 * Exercises the privacy dialog from PolicySdk.newPolicyDialog on a Robolectric activity, with one
 * ActionListener that records "leave" for open and "accept" for close into calls. Each test shows
 * a dialog with a variant, a position for the disagree button and a disagree action, then drives
 * it with show, tap and touch. Each of these three idles the main looper so posted work has run
 * before the assertions. Tests check the recorded calls, which dialog ShadowDialog reports as
 * latest, view visibility and layout, and the stored policy flag.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.callbacks.ActionListener;
import com.app.prefs.LongFlagStore;
import com.appsdk.policy.R;
import com.vendor.policy.utils.UrlSpan;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The privacy dialog: accept, each disagree action, the button layout and the footer links. */
@RunWith(RobolectricTestRunner.class)
public class PolicyDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /**
     * open is recorded as leaving and close as accepting; assertions compare calls against these
     * labels in order.
     */
    private final ActionListener listener = new ActionListener() {
        @Override
        public void open() {
            calls.add("leave");
        }

        @Override
        public void close() {
            calls.add("accept");
        }
    };

    /**
     * The looper is idled before fetching so that any work posted by show has run and the newest
     * dialog is the one returned.
     */
    private Dialog show(int variant, PolicySdk.Position position, PolicySdk.Action action) {
        PolicySdk.newPolicyDialog(activity).setVariant(variant).setLayoutMode(position).setAction(action)
                .setCallback(listener).show();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the middle of the view, as the window hands it to whatever lies there. */
    private void touch(Dialog dialog, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a view at (40, 300) sized 200 by 80 is touched at (140,
        // 340).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = dialog.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event keeps the down time as its downTime and comes 50 ms later, so the pair
        // reads as one short tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptStoresTheFlagAndCallsBack() {
        Dialog dialog = show(1, PolicySdk.Position.OnBottom, PolicySdk.Action.Exit);
        TextView footer = dialog.findViewById(R.id.ew_policy_private_policy_msg);
        // The footer must hold exactly two UrlSpan links; clicking the first starts an activity
        // through the application with a policy URI built from the package name.
        UrlSpan[] links = ((Spanned) footer.getText()).getSpans(0, footer.length(), UrlSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(footer);
        assertEquals("ew://" + activity.getPackageName() + "/policy",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        tap(dialog, R.id.ew_policy_accept);
        assertEquals(List.of("accept"), calls);
        assertFalse(dialog.isShowing());
        // Accepting must persist 9 under policy_state; the store is read with a default of 0, so 0
        // would mean nothing was written.
        assertEquals(9L, (long) new LongFlagStore(activity, "policy_state", 0).getValue());
    }

    @Test
    public void disagreeLeadsToTheExitDialogOrLeaves() {
        Dialog policy = show(2, PolicySdk.Position.OnLeft, PolicySdk.Action.ShowDialog);
        View disagree = policy.findViewById(R.id.ew_policy_disagree);
        View accept = policy.findViewById(R.id.ew_policy_accept);
        // With OnLeft the disagree button must lie wholly left of accept and be half its width,
        // within one pixel.
        assertTrue(disagree.getWidth() > 0 && disagree.getRight() < accept.getLeft());
        assertEquals(2 * disagree.getWidth(), accept.getWidth(), 1);
        // A dispatched touch, unlike performClick, reaches only the view actually found at that
        // point, so the layout itself is tested.
        touch(policy, disagree);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertNotSame(policy, exit);
        assertEquals(activity.getString(R.string.ew_policy_exit_game_gp),
                ((TextView) exit.findViewById(R.id.ew_policy_exit)).getText().toString());
        // Back closes only the exit dialog; the policy dialog beneath must still be showing.
        tap(exit, R.id.ew_policy_back);
        assertTrue(policy.isShowing());
        tap(policy, R.id.ew_policy_disagree);
        // The second round goes through the exit dialog's exit button, which is what records
        // leave.
        tap(ShadowDialog.getLatestDialog(), R.id.ew_policy_exit);
        assertEquals(List.of("leave"), calls);

        Dialog direct = show(1, PolicySdk.Position.Invisible, PolicySdk.Action.Exit);
        // With Invisible the disagree button is GONE, so it also takes no layout space.
        assertEquals(View.GONE, direct.findViewById(R.id.ew_policy_disagree).getVisibility());
    }

    @Test
    public void toastThenSecondPressLeaves() throws Exception {
        Dialog dialog = show(1, PolicySdk.Position.OnBottom, PolicySdk.Action.ShowToast);
        tap(dialog, R.id.ew_policy_disagree);
        assertEquals(activity.getString(R.string.ew_policy_exit_policy_tip), ShadowToast.getTextOfLatestToast());
        // The first press only warns with the toast and keeps the dialog open.
        assertTrue(dialog.isShowing());
        Thread.sleep(500);
        tap(dialog, R.id.ew_policy_disagree);
        assertEquals(List.of("leave"), calls);
    }

    @Test
    public void remoteConfigChoosesLayoutAndAction() {
        // OnLineCtrl takes its choice from these umeng.rc. properties; both are set to 1 here.
        System.setProperty("umeng.rc.ew_policy_disagree_state", "1");
        System.setProperty("umeng.rc.ew_policy_disagree_action", "1");
        Dialog dialog = show(2, PolicySdk.Position.OnLineCtrl, PolicySdk.Action.OnLineCtrl);
        assertEquals(View.GONE, dialog.findViewById(R.id.ew_policy_disagree).getVisibility());
        // performClick fires even on a GONE view, so the remotely chosen action can still be
        // tested: it leaves at once and opens no second dialog.
        tap(dialog, R.id.ew_policy_disagree);
        assertEquals(List.of("leave"), calls);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
