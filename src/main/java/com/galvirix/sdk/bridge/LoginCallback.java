/*
 * Turns a login result Message, posted to the Handler that SdkBridge.login builds, into one
 * IResponse call that carries a code, a message and a UserInfo. Only messages whose what is
 * CODE_LOGIN_SUCCESS or CODE_LOGIN_FAILED are answered, and any other what is dropped with no
 * callback.
 */
package com.galvirix.sdk.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvirix.sdk.QMCode;
import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.info.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

class LoginCallback implements Handler.Callback {
    final SdkBridge bridge;
    final IResponse<UserInfo> callback;

    LoginCallback(SdkBridge bridge, IResponse<UserInfo> callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String msgInfo;
        if (msg.what == QMCode.CODE_LOGIN_SUCCESS || msg.what == QMCode.CODE_LOGIN_FAILED) {
            if (msg.getData() != null) {
                Bundle bundle = msg.getData();
                // The bundle's ResultCode, not msg.what, decides the reported code. A bundle
                // without that key counts as a failure.
                int resultCode = bundle.getInt("ResultCode", QMCode.CODE_LOGIN_FAILED);
                msgInfo = bundle.getString("ResultMsg");
                UserInfo userInfo = new UserInfo();
                // UserInfo is filled only on success. On failure, on missing JSON or on JSON that
                // won't parse, the listener still gets an empty UserInfo, never null.
                if (resultCode == QMCode.CODE_LOGIN_SUCCESS) {
                    try {
                        String value = bundle.getString("UserInfo");
                        if (value != null) {
                            JSONObject obj = new JSONObject(value);
                            userInfo.fromJSON(obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onResponse(resultCode, msgInfo, userInfo);
            } else {
                callback.onResponse(QMCode.CODE_LOGIN_FAILED, "msg data empty", new UserInfo());
            }
        }
        // Returning false lets the Handler go on to run its own handleMessage after this callback.
        return false;
    }
}
