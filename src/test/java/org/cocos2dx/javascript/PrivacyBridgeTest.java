/*
 * Drives the privacy bridge under Robolectric in three steps. Accepting the policy dialog must
 * emit the accept event and log a tutorial step. A terms link must open PrivacyActivity, whose
 * WebView shows the terms. An e-mail address must start a chooser around a mailto intent.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Start;
import stubs.StubServers;

/** The privacy dialog with its events and callbacks, the privacy page and the e-mail. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyBridgeTest {
    @Test
    public void privacyPolicyPageAndEmail() throws Exception {
        AppActivity activity = Start.launch();
        SoulSdk.showPrivatePolicy();
        Start.settle();
        Start.tap("ew_policy_accept");
        Start.settle();
        assertTrue(Start.newScripts().contains("cc.game.emit(\"SOUl_SDK_PRIVATEPOLICY_ACCEPT\",\"\");"));
        // Waits with a limit of 20000 for a guide event naming tutorial_step_0_2, so the
        // acceptance must also reach the event server and not only the game.
        assertNotNull(StubServers.awaitEvent(e -> StubServers.named("guide").test(e)
                && e.toString().contains("tutorial_step_0_2"), 20000));

        SoulSdk.showPrivacy("ew://" + activity.getPackageName() + "/terms");
        Start.settle();
        Intent privacy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        ViewGroup content = page.findViewById(android.R.id.content);
        // The page is loaded as data with a base URL rather than by URL, so the shadow's last
        // loaded data is the HTML shown.
        String shown = shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Terms of Service") && shown.contains("Studio Kappa"));

        SoulSdk.showEmail("help@example.org");
        Start.settle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser; the mailto intent it offers is carried in its
        // EXTRA_INTENT extra.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:help@example.org"), email.getData());
    }
}
