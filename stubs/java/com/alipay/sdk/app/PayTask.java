// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). The real payV2, with no
// Alipay app here, falls back to Alipay's gateways and an H5 cashier page on the Internet and then waits
// for that page's activity, so it can't run on this machine. This one answers as Alipay does when the
// user leaves without paying: resultStatus 6001 (cancelled). Only the members the app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
