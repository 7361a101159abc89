/*
 * Loads remote configuration through a lazily created singleton and offers string lookups by key.
 * getInstance creates the instance on its first call and runs init, which applies fetch settings
 * and the XML defaults, then starts config.b() and logs the outcome. getRemont reads through
 * a_2.a() directly, so it does not depend on getInstance having been called.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.a_2;
import com.google.firebase.remoteconfig.f;
import com.hdsoul.animal.rescue.free.android.R;

public class RemoteConfig {

    private static RemoteConfig instance;
    public static RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
            instance.init();
        }
        return instance;
    }

    public void init() {
        loadRemoteConfig();
    }

    public static String getRemont(String key){
        return a_2.a().a(key);
    }

    private void loadRemoteConfig() {
        final a_2 config = a_2.a();
        f configSettings = new f.a_2().a(2L).a();
        config.a(configSettings);
        config.a(R.xml.remote_config_defaults);
        //等待加载活动完成/取消
        Activity context = (Activity) SDKWrapper.getInstance().getContext();
        config.b().addOnCompleteListener(context, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Only the success branch reads a value, logging ad_inters as a sample; on failure
                // only the word fail is logged.
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                    String config_data = config.a("ad_inters");
                    Log.e("RemoteConfig", "isSuccessful: "+updated);
                    Log.e("RemoteConfig", "config : "+config_data);
                } else {
                    Log.e("RemoteConfig", "fail ");
                }
            }
        });
    }


}
