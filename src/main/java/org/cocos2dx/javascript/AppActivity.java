package org.cocos2dx.javascript;

import android.os.Bundle;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: the engine's activity, with the SDKs started and MyWorker
 * scheduled on create.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        SoulSdk.initGameCenter(mFrameLayout);
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(MyWorker.class));
    }
}
