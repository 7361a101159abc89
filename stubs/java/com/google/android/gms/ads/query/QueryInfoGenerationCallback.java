package com.google.android.gms.ads.query;

/** Stand-in for Google Mobile Ads: told when a query has been made or failed. */
public abstract class QueryInfoGenerationCallback {
    public abstract void onSuccess(QueryInfo queryInfo);

    public abstract void onFailure(String error);
}
