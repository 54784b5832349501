/*
 * Holds one payment request, fixed at construction, and writes it as a JSON object with
 * capitalised keys such as OrderId and Price.
 */
package com.galvirix.sdk.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 游戏支付参数
 */
public class GameBill {

    private final String orderId;
    private final double price;
    private final String productName;
    private final String productDesc;
    private final String memo;
    private final String notifyUrl;

    public GameBill(String orderId, double price, String productName, String productDesc, String memo, String notifyUrl) {
        this.orderId = orderId;
        this.price = price;
        this.productName = productName;
        this.productDesc = productDesc;
        this.memo = memo;
        this.notifyUrl = notifyUrl;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("OrderId", orderId);
            // Price stays a JSON number, e.g. 6.0, not text.
            json.put("Price", price);
            json.put("ProductName", productName);
            json.put("ProductDesc", productDesc);
            json.put("Memo", memo);
            json.put("NotifyUrl", notifyUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
