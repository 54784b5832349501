/*
 * Takes a screenshot and reports a String result through the supplied IResponse callback.
 */
package com.galvirix.sdk.iface;

/**
 * @Description: 截屏接口
 */
public interface IScreenShot {

    void takeScreenShot(IResponse<String> callback);
}
