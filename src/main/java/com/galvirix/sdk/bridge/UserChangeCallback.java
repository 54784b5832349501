/*
 * Relays account-change notifications that the plugin posts to the Handler created in
 * SdkBridge.setUserChangeListener. Unlike the login handlers, it accepts any msg.what. It parses
 * UserInfo only when the bundle's ResultCode equals msg.what.
 */
package com.galvirix.sdk.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.info.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

class UserChangeCallback implements Handler.Callback {
    final SdkBridge bridge;
    final IResponse<UserInfo> callback;

    UserChangeCallback(SdkBridge bridge, IResponse<UserInfo> callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        String msgInfo;
        try {
            if (msg.getData() != null) {
                Bundle bundle = msg.getData();
                // A missing ResultCode defaults to msg.what, so its UserInfo is still read. For
                // example, what 5 with no ResultCode gives resultCode 5, and the JSON is parsed.
                int resultCode = bundle.getInt("ResultCode", msg.what);
                // A null message becomes an empty string, so the listener never sees a null
                // message.
                msgInfo = (bundle.getString("ResultMsg") == null) ? "" : bundle.getString("ResultMsg");
                UserInfo userInfo = new UserInfo();
                if (resultCode == msg.what) {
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
                callback.onResponse(msg.what, "msg data empty", new UserInfo());
            }
        } catch (Exception ex) {
            Log.e("InternalResponseHandler", ex.getMessage());
            callback.onResponse(msg.what, "", null);
        }
        return false;
    }
}
