/*
 * Callbacks for a request with no payload: success, error, no results or connection failure.
 */
package com.lorratix.android.Interface;

public interface SimpleApiDelegate {
    void onSuccess();
    void onError(String error);
    void onNoResults();
    void onConnectionError();
}
