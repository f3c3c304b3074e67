/*
 * Stand-in for com.kf5sdk.api.CallBack (KF5 customer-service SDK): result of signing the user in
 * to the support chat.
 */
package com.kf5sdk.api;

public interface CallBack {
    void onSuccess(String result);

    void onFailure(String message);
}
