package org.cocos2dx.javascript;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixtafen.policy.PolicySdk;

/**
 * Shows the address it is started with in a web view. The policy SDK's links
 * (ew://PACKAGE/policy, ew://PACKAGE/terms) show the app's policy or terms text.
 */
public class PrivacyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        Uri address = getIntent().getData();
        if (address == null) {
            return;
        }
        if ("ew".equals(address.getScheme())) {
            String text = PolicySdk.newPolicyBuilder(this).setAccount(PolicySdk.Region.GP_HUNDONG_SOULBOX)
                    .setPolicyType("/terms".equals(address.getPath()) ? 2 : 1).buildText();
            webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(address.toString());
        }
    }
}
