package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import org.cocos2dx.javascript.SDKWrapper;

/**
 * The top safe area of the game's window: the display cutout, or else the status bar.
 */
public class SoulArea {
    private static SoulArea instance;

    public static SoulArea getInstance() {
        if (instance == null) {
            instance = new SoulArea();
        }
        return instance;
    }

    /**
     * Lets the game's window reach into a cutout, so the game itself keeps clear of it.
     */
    public void init() {
        Activity activity = SDKWrapper.getInstance().getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * The top safe-area height in pixels.
     */
    public int getAreaHeight() {
        Activity activity = SDKWrapper.getInstance().getActivity();
        int top = 0;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout != null) {
                top = cutout.getSafeInsetTop();
            }
        }
        if (top == 0) {
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                top = activity.getResources().getDimensionPixelSize(id);
            }
        }
        return top;
    }
}
