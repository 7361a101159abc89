/*
 * Opens the Android share sheet for a piece of text, a saved image or a link to the game's store
 * page. The public methods each build an ACTION_SEND intent and pass it to start, which wraps it
 * in a chooser and launches it from the activity held by SDKWrapper. ShareImage first resolves its
 * argument to a file and checks that the file exists.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.javascript.SDKWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Share intents, each through a chooser.
 */
public class SoulShare {

    public static void ShareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        start(intent);
    }

    /**
     * fileName is an image the game wrote, by its path or by its name in the app's files.
     */
    public static void ShareImage(String fileName) throws FileNotFoundException {
        Activity activity = SDKWrapper.getInstance().getActivity();
        File image = new File(fileName);
        // A relative name is resolved against the app's private files directory, so "shot.png"
        // becomes <filesDir>/shot.png, while an absolute path is used unchanged.
        if (!image.isAbsolute()) {
            image = new File(activity.getFilesDir(), fileName);
        }
        // The check happens before any intent is built, so a missing file or a directory fails
        // here and the chooser never opens.
        if (!image.isFile()) {
            throw new FileNotFoundException(image.getPath());
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        start(intent);
    }

    /**
     * Shares the game's store page.
     */
    public static void sharegame() throws IOException {
        Activity activity = SDKWrapper.getInstance().getActivity();
        ShareText("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    private static void start(Intent intent) {
        Activity activity = SDKWrapper.getInstance().getActivity();
        // A null chooser title leaves the title to the platform.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
