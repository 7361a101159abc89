/*
 * Builds policy and terms text through PolicySdk.newPolicyBuilder for several account choices and
 * checks the generated markup. Colours set on the builder appear as a CSS colour and background
 * pair. A custom company and e-mail replace the account's defaults, and no bracketed placeholder
 * may remain. Building without setAccount must throw StateException.
 */
package com.ixtafen.policy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.app.errors.StateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Policy and terms texts for a region or a custom company, colours and e-mail filled in; no account is an error. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTextTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void textsAreFilledForTheAccount() {
        String gpPolicy = PolicySdk.newPolicyBuilder(context).setAccount(PolicySdk.Region.GP_HUNDONG_SOULBOX)
                .setForeColor(0x112233).setBgColor(0xFFFFFFFF).buildText();
        assertTrue(gpPolicy, gpPolicy.contains("Privacy Policy") && gpPolicy.contains("Studio Kappa explains"));
        // 0xFFFFFFFF keeps only its low 24 bits and is written lowercase as #ffffff, while
        // 0x112233 becomes #112233.
        assertTrue(gpPolicy.contains("color:#112233;background:#ffffff"));
        assertFalse(gpPolicy.contains("["));

        String cnTerms = PolicySdk.newPolicyBuilder(context).setAccount(PolicySdk.Region.MAINLAND_CHINA)
                .setPolicyType(2).buildText();
        assertTrue(cnTerms, cnTerms.contains("示例企业 Terms of Service") && cnTerms.contains("and 示例 (\"we\")"));
        assertTrue(cnTerms.contains("privacy@publisher.example"));

        String custom = PolicySdk.newPolicyBuilder(context).setAccount(PolicySdk.Region.GP_IXTAFEN)
                .setCustomPolicyAccount("Rescue Games Ltd", "Rescue").setPrivacyEmail("help@rescue.example").buildText();
        assertTrue(custom, custom.contains("Rescue Games Ltd Privacy Policy") && custom.contains("help@rescue.example"));
        // Neither the account's own company name nor its default e-mail may remain once custom
        // values are given.
        assertFalse(custom.contains("Studio Beta") || custom.contains("privacy@publisher.example"));

        assertThrows(StateException.class, () -> PolicySdk.newPolicyBuilder(context).buildText());
    }
}
