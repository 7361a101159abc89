package org.cocos2dx.lib;

import android.util.Log;

/** Stand-in for the engine's JS bridge: the script it is handed is printed to the log under its tag. */
public class Cocos2dxJavascriptJSBridge {
    public static final String TAG = "Cocos2dxJS";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 1;
    }
}
