// Stand-in for the channel plugin's PluginAPI (sign-in and billing), which can't be had. Login and
// switchAccount sign a user in (300), logout signs him out (303), each answered on the given Handler
// and on the user-change Handler; pay answers unpaid (403) unless setPaying(true), then 400 with the
// order; destroySDK answers with the SDK_ACTION broadcast. Each call prints one line.
package com.galvirix.qmsdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAPI {
    private static JSONObject user;
    private static Handler userChange;
    private static boolean paying;

    private static void log(String what) {
        System.out.println("[plugin] " + what);
    }

    /** Billing pays only after a test's own call of setPaying(true). */
    public static void setPaying(boolean paying) {
        log("setPaying " + paying);
        PluginAPI.paying = paying;
    }

    public static void setResource(Resources resources) {
        log("setResource");
    }

    public static void setSdkHostVer(String version) {
        log("setSdkHostVer " + version);
    }

    public static void setSdkParams(String host, String gameCode, String channel, String version, String callFrom, String sdkVer) {
        log("setSdkParams " + host + " " + gameCode + " " + channel + " " + version + " " + callFrom + " " + sdkVer);
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    public static void init(Context context, Intent intent) {
        log("init " + (intent == null ? null : intent.getStringExtra("GameParam")));
    }

    public static void setUserChangeResponse(Handler handler) {
        log("setUserChangeResponse");
        userChange = handler;
    }

    public static void login(Context context, Handler handler) throws JSONException {
        log("login");
        signIn(handler, "10001", "Player One");
    }

    public static void switchAccount(Context context, Handler handler) throws JSONException {
        log("switchAccount");
        signIn(handler, "10002", "Player Two");
    }

    public static void logout(Context context, Handler handler) {
        log("logout");
        user = null;
        answer(handler, 303, "logout", null, null);
        answer(userChange, 303, "logout", null, null);
    }

    public static void pay(Context context, String bill, Handler handler) throws JSONException {
        log("pay " + bill);
        if (paying) {
            JSONObject order = new JSONObject().put("OrderId", new JSONObject(bill).getString("OrderId"));
            answer(handler, 400, "paid", "OrderInfo", order);
        } else {
            answer(handler, 403, "unpaid", null, null);
        }
    }

    public static String getUserInfoJson() {
        log("getUserInfoJson");
        return user == null ? "{}" : user.toString();
    }

    public static void setOrientation(boolean landscape) {
        log("setOrientation " + landscape);
    }

    public static void openUserCenter(Context context, String page) {
        log("openUserCenter");
    }

    public static void destroySDK(Activity activity) {
        log("destroySDK");
        Intent intent = new Intent("com.galvirix.sdk.receiver.SDK_ACTION").setPackage(activity.getPackageName());
        activity.sendBroadcast(intent.putExtra("type", "DestroySDK").putExtra("result", 500));
    }

    public static void setUsrDefScreenShot(boolean own) {
        log("setUsrDefScreenShot " + own);
    }

    private static void signIn(Handler handler, String accountId, String nickName) throws JSONException {
        user = new JSONObject().put("AccountId", accountId).put("SId", "session-" + accountId).put("NickName", nickName);
        answer(handler, 300, "login", "UserInfo", user);
        answer(userChange, 300, "login", "UserInfo", user);
    }

    private static void answer(Handler handler, int code, String msg, String key, JSONObject data) {
        if (handler == null) return;
        Bundle bundle = new Bundle();
        bundle.putInt("ResultCode", code);
        bundle.putString("ResultMsg", msg);
        if (data != null) bundle.putString(key, data.toString());
        Message message = handler.obtainMessage(code);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
