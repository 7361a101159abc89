package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A web game, named by the "web_game_name" extra, from the app's assets, in a web view.
 */
public class SoulWebView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/web_games/" + getIntent().getStringExtra("web_game_name") + "/index.html");
    }
}
