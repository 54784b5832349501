/*
 * Passes a logout result straight to the listener: msg.what becomes the code, the message is
 * empty, the UserInfo is null, and the message's bundle is never read.
 */
package com.galvirix.sdk.bridge;

import android.os.Handler;
import android.os.Message;

import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.info.UserInfo;

class LogoutCallback implements Handler.Callback {
    final SdkBridge bridge;
    final IResponse<UserInfo> callback;

    LogoutCallback(SdkBridge bridge, IResponse<UserInfo> callback) {
        this.bridge = bridge;
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        callback.onResponse(msg.what, "", null);
        return false;
    }
}
