package com.talmetec.sdk.tracking.callback;

/**
 * Reports readiness through onSuccess, or a failure reason through onFailure.
 */
public interface StateCallback {
    void onFailure(String message);

    void onSuccess();
}
