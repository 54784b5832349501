/*
 * Result callback carrying a result code, a message and typed data.
 */
package com.galvirix.sdk.iface;

/**
 * @Description: 结果回调接口
 */
public interface IResponse<T> {

    void onResponse(int resultCode, String resultMsg, T data);
}
