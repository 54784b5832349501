/*
 * Turns a payment result Message, posted to the Handler built in SdkBridge.pay, into one IResponse
 * call with a code, a message and an OrderInfo. Unlike the login handler it answers every message:
 * CODE_UNLOGIN, codes in the pay range, and anything else as an unknown result.
 */
package com.galvirix.sdk.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvirix.sdk.QMCode;
import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.info.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

class PayCallback implements Handler.Callback {
    final SdkBridge bridge;
    final IResponse<OrderInfo> callback;

    PayCallback(SdkBridge bridge, IResponse<OrderInfo> callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String msgInfo;
        if (msg.what == QMCode.CODE_UNLOGIN) {
            // This is the only branch where the listener gets a null OrderInfo instead of an empty
            // one.
            callback.onResponse(msg.what, "尚未登录!", null);
        } else if (msg.what >= QMCode.CODE_PAY_SUCCESS && msg.what <= QMCode.CODE_PAY_UNSUPPORTED) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // A missing ResultCode is reported as a cancel, and so is a missing bundle.
                int resultCode = bundle.getInt("ResultCode", QMCode.CODE_PAY_CANCEL);
                msgInfo = bundle.getString("ResultMsg");
                OrderInfo orderInfo = new OrderInfo();
                // OrderInfo is parsed only on success. Otherwise, or when the JSON is bad, it
                // stays empty.
                if (resultCode == QMCode.CODE_PAY_SUCCESS) {
                    try {
                        String value = bundle.getString("OrderInfo");
                        if (value != null) {
                            JSONObject obj = new JSONObject(value);
                            orderInfo.fromJSON(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onResponse(resultCode, msgInfo, orderInfo);
            } else {
                callback.onResponse(QMCode.CODE_PAY_CANCEL, "支付取消", new OrderInfo());
            }
        } else {
            callback.onResponse(msg.what, "未知结果", new OrderInfo());
        }
        return false;
    }
}
