// Stand-in for com.alibaba.sdk.android.push.CommonCallback (Aliyun push SDK), written from this
// project's callers: the answer to a push-service call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
