/*
 * Takes the order id from JSON; a missing OrderId key keeps the earlier value, which starts as "".
 */
package com.galvirix.sdk.info;

import org.json.JSONObject;

/**
 * @Description: 支付订单信息
 */
public class OrderInfo {

    private String orderId = "";

    public void fromJSON(JSONObject json) {
        orderId = json.optString("OrderId", orderId);
    }
}
