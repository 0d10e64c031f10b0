// Stand-in for com.alipay.sdk.app.OpenAuthTask (Alipay SDK), written from this project's callers:
// a sign-in stand-in. execute() refuses: the callback gets a failure code, a message and an empty
// bundle (no "auth_code"), unless a test sets OpenAuthTask.answer, which is then handed over as
// the result bundle with a success code. Nothing in the app sets it. The callback runs on the
// main thread.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {

    private static final int OK = 9000;
    private static final int REFUSED = 4001;

    /** Test hook: when not null, execute() succeeds with this result bundle. */
    public static volatile Bundle answer;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, Callback callback,
            boolean isShowLoading) {
        // scheme, params and isShowLoading are ignored; the SDK opens Alipay with them.
        Bundle preset = answer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (preset != null) {
                callback.onResult(OK, "authorised", new Bundle(preset));
            } else {
                callback.onResult(REFUSED, "authorisation refused", new Bundle());
            }
        });
    }
}
