// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK), written from this project's callers: a
// billing stand-in. payV2() answers unpaid, the way a payment the user cancelled does
// (resultStatus "6001"), unless a test sets PayTask.answer; nothing in the app sets it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Test hook: when not null, payV2() answers a copy of this map. */
    public static volatile Map<String, String> answer;

    public PayTask(Activity activity) {
    }

    /** Blocking call, made off the main thread; showLoading is ignored. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // orderInfo is ignored; the SDK pays the order it names.
        Map<String, String> preset = answer;
        if (preset != null) {
            return new HashMap<>(preset);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "user cancelled");
        return result;
    }
}
