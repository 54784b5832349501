/*
 * Player details read from a JSON object. Each fromJSON call overwrites only the keys present, and
 * missing keys keep their earlier values, which start as "".
 */
package com.galvirix.sdk.info;

import org.json.JSONObject;

/**
 * @Description: 用户信息，帐号ID为空时表示未登录
 */
public class UserInfo {

    private String accountId = "";
    private String sId = "";
    private String nickName = "";

    public void fromJSON(JSONObject json) {
        accountId = json.optString("AccountId", accountId);
        sId = json.optString("SId", sId);
        nickName = json.optString("NickName", nickName);
    }

    public boolean isLoggedIn() {
        // Any non-empty account id counts as logged in.
        return !accountId.isEmpty();
    }

    public String getAccountId() {
        return accountId;
    }

    public String getsId() {
        return sId;
    }

    public String getNickName() {
        return nickName;
    }
}
