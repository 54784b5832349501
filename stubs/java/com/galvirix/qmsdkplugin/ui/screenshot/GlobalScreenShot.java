// Stand-in for the channel plugin's screenshot handler, which can't be had: it takes the caller's
// screenshot result and prints one line.
package com.galvirix.qmsdkplugin.ui.screenshot;

public class GlobalScreenShot {

    public static void handleScreenShot(int resultCode, String screenShot) {
        System.out.println("[plugin] handleScreenShot " + resultCode);
    }
}
