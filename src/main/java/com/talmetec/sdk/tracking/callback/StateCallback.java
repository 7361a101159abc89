package com.talmetec.sdk.tracking.callback;

/**
 * Reports readiness through onReady, or a failure reason through onError.
 */
public interface StateCallback {
    void onError(String message);

    void onReady();
}
