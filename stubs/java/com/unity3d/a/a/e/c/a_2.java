package com.unity3d.a.a.e.c;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;
import com.unity3d.a.a.a.c.d;

/** Stand-in for the Unity Ads SDK (obfuscated name kept): files a generated query under its signal name and tells the listener. */
public class a_2 extends QueryInfoGenerationCallback {
    private final String signalName;
    private final d<?> request;

    public a_2(String signalName, d<?> request) {
        this.signalName = signalName;
        this.request = request;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        request.a.a.put(signalName, queryInfo.getQuery());
        request.b.a(signalName);
    }

    @Override
    public void onFailure(String error) {
        request.b.b(signalName, error);
    }
}
