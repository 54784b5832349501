// Stand-in for the channel plugin's float view (the SDK's floating button), which can't be had: it
// draws nothing and prints one line for each call.
package com.galvirix.qmsdkplugin.ui.floatview;

import android.content.Context;

public class FloatHelper {

    public static void buildFloatView(Context context) {
        System.out.println("[plugin] buildFloatView");
    }

    public static void showFloatView() {
        System.out.println("[plugin] showFloatView");
    }

    public static void hideFloatView() {
        System.out.println("[plugin] hideFloatView");
    }

    public static void destroyFloatView() {
        System.out.println("[plugin] destroyFloatView");
    }
}
