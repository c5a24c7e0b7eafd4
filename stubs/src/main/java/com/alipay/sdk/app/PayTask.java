// Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay here to pay with, so payV2
// always answers unpaid: resultStatus "6001" (cancelled by the user) with a memo and no result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "payment not completed: no Alipay client available");
        result.put("result", "");
        return result;
    }
}
