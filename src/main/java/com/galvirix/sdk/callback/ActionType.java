/*
 * Keys under which CallbackRegistry keeps one callback per kind of SDK action.
 */
package com.galvirix.sdk.callback;

/**
 * @Description: 回调类型
 */
public enum ActionType {
    Login,
    InternalLogin,
    Pay,
    DestroySDK
}
