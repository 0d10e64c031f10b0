// Stand-in for com.alibaba.sdk.android.push.CloudPushService (Aliyun push SDK), written from this
// project's callers: a device-service stand-in with no push server behind it. It keeps the bound
// account in memory and answers each call with onSuccess (the response is the account bound or
// unbound).
package com.alibaba.sdk.android.push;

public class CloudPushService {

    private String account;

    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        // Synchronous here; the SDK answers asynchronously.
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        String unbound = account == null ? "" : account;
        account = null;
        callback.onSuccess(unbound);
    }
}
