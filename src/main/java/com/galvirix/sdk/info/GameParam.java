/*
 * Holds three boolean game settings and converts them to and from a JSONObject with the keys
 * Orientation, AllowSwitchAccount and AllowLoginOut, so both sides must use the same keys.
 */
package com.galvirix.sdk.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 游戏配置参数
 */
public class GameParam {

    /**
     * These defaults apply until fromJSON or a setter changes them: orientation off, account
     * switching and logout allowed.
     */
    private Boolean orientation = false;
    private Boolean allowSwitchAccount = true;
    private Boolean allowLoginOut = true;

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("Orientation", orientation);
            json.put("AllowSwitchAccount", allowSwitchAccount);
            json.put("AllowLoginOut", allowLoginOut);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public boolean fromJSON(JSONObject json) {
        // optBoolean falls back to the current field value when a key is missing or not a boolean,
        // so a partial object updates only the keys it contains; the method always returns true.
        orientation = json.optBoolean("Orientation", orientation);
        allowSwitchAccount = json.optBoolean("AllowSwitchAccount", allowSwitchAccount);
        allowLoginOut = json.optBoolean("AllowLoginOut", allowLoginOut);
        return true;
    }

    public Boolean getOrientation() {
        return orientation;
    }

    public void setOrientation(Boolean orientation) {
        this.orientation = orientation;
    }

    public Boolean getAllowSwitchAccount() {
        return allowSwitchAccount;
    }

    public void setAllowSwitchAccount(Boolean allowSwitchAccount) {
        this.allowSwitchAccount = allowSwitchAccount;
    }

    public Boolean getAllowLoginOut() {
        return allowLoginOut;
    }

    public void setAllowLoginOut(Boolean allowLoginOut) {
        this.allowLoginOut = allowLoginOut;
    }
}
