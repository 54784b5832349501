/*
 * Forwards a screenshot result to the plugin's static GlobalScreenShot.handleScreenShot by
 * reflection. SdkBridge hands this responder out through getScreenShotResponse.
 */
package com.galvirix.sdk.bridge;

import com.galvirix.sdk.iface.IResponse;

import java.lang.reflect.Method;

class ScreenShotResponder implements IResponse<String> {
    final SdkBridge bridge;

    ScreenShotResponder(SdkBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onResponse(int resultCode, String resultMsg, String encodeString) {
        dispatchScreenShot(resultCode, resultMsg, encodeString);
    }

    /**
     * 分发截屏数据到插件中
     *
     * @param resultCode   操作返回代码
     * @param resultMsg    操作返回消息
     * @param screenShot   截屏图像数据
     */
    public void dispatchScreenShot(int resultCode, String resultMsg, String screenShot) {
        try {
            Class klass = ClassLoaderHelper.loadClass(bridge.context, "com.galvirix.qmsdkplugin.ui.screenshot.GlobalScreenShot");
            Method method = klass.getMethod("handleScreenShot", int.class, String.class);
            // The receiver is null because the target method is static. Only the code and the
            // image data are passed on, not resultMsg. Any failure, including a missing class,
            // only prints a stack trace.
            method.invoke(null, resultCode, screenShot);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
