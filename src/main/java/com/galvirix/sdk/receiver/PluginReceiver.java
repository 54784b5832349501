/*
 * Routes result broadcasts from the plugin to the callbacks stored in CallbackRegistry. Each
 * action carries an int result and a resultMsg. Login and pay broadcasts also carry a JSON
 * payload, which is parsed into UserInfo or OrderInfo. SDK events are split by a type extra into
 * destroy handling and a screenshot request served through SdkBridge. A callback that was never
 * registered is skipped without error.
 */
package com.galvirix.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galvirix.sdk.QMCode;
import com.galvirix.sdk.callback.ActionType;
import com.galvirix.sdk.callback.CallbackRegistry;
import com.galvirix.sdk.bridge.SdkBridge;
import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.iface.IScreenShot;
import com.galvirix.sdk.info.OrderInfo;
import com.galvirix.sdk.info.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 插件结果接收器
 */
public class PluginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.galvirix.sdk.receiver.LOGIN_ACTION")) {
            //登录结果
            int result = intent.getIntExtra("result", QMCode.CODE_LOGIN_FAILED);
            String resultMsg = intent.getStringExtra("resultMsg");
            //用户信息
            UserInfo userInfo = new UserInfo();
            // User data is parsed only for a successful login; on failure or malformed JSON the
            // callback still gets an empty UserInfo rather than null.
            if(result == QMCode.CODE_LOGIN_SUCCESS) {
                try {
                    String UserInfo = intent.getStringExtra("UserInfo");
                    if(UserInfo != null) {
                        userInfo.fromJSON(new JSONObject(UserInfo));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            IResponse<UserInfo> response = null;
            //登录类型
            int loginType = intent.getIntExtra("LoginType", 0);
            // LoginType 1 or 2 answers the Login callback and 3 or 4 the InternalLogin callback;
            // any other value, including the default 0, reaches no callback.
            if (loginType == 1 || loginType == 2) {
                response = CallbackRegistry.getInstance().getCallback(ActionType.Login);
            }
            else if (loginType == 3 || loginType == 4) {
                response = CallbackRegistry.getInstance().getCallback(ActionType.InternalLogin);
            }
            if (response != null) {
                response.onResponse(result, resultMsg, userInfo);
            }
        }
        else if (intent.getAction().equals("com.galvirix.sdk.receiver.PAY_ACTION")) {
            //支付结果
            int result = intent.getIntExtra("result", QMCode.CODE_PAY_FAILED);
            String resultMsg = intent.getStringExtra("resultMsg");
            //orderInfo
            OrderInfo orderInfo = new OrderInfo();
            // Unlike login, the order payload is parsed whatever the result, so a failed payment
            // can still return order details.
            try {
                String OrderInfo = intent.getStringExtra("OrderInfo");
                if(OrderInfo != null) {
                    orderInfo.fromJSON(new JSONObject(OrderInfo));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            IResponse<OrderInfo> response = CallbackRegistry.getInstance().getCallback(ActionType.Pay);
            if (response != null) {
                response.onResponse(result, resultMsg, orderInfo);
            }
        }
        else if (intent.getAction().equals("com.galvirix.sdk.receiver.SDK_ACTION")) {
            //SDK事件结果
            int result = intent.getIntExtra("result", QMCode.CODE_DESTROY_CANCEL);
            String resultMsg = intent.getStringExtra("resultMsg");
            String type = intent.getStringExtra("type");
            if(TextUtils.equals(type, "DestroySDK")) {
                // A reported success is changed to CODE_DESTROY_FAILED when the bridge cannot stop
                // the local service, so the caller sees success only when both steps worked.
                if (result == QMCode.CODE_DESTROY_SUCCESS && !SdkBridge.getInstance().stopLocalService()) {
                    result = QMCode.CODE_DESTROY_FAILED;
                }
                IResponse<Void> response = CallbackRegistry.getInstance().getCallback(ActionType.DestroySDK);
                if (response != null) {
                    response.onResponse(result, resultMsg, null);
                }
            }
            else if(TextUtils.equals(type, "ScreenShot")) {
                //从Bridge获取
                IScreenShot screenShot = SdkBridge.getInstance().getScreenShot();
                if(screenShot != null) {
                    screenShot.takeScreenShot(SdkBridge.getInstance().getScreenShotResponse());
                }
            }
        }
    }

}
