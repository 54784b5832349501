/*
 * Receives the binding to LocalService that SdkBridge.bindLocalService requests and stores the
 * service in the bridge's localService field, which showFloat and hideFloat read. On connect it
 * shows the floating view at once. On disconnect it clears the field, so those calls return false.
 */
package com.galvirix.sdk.bridge;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galvirix.sdk.service.LocalServiceBinder;

class PluginServiceConnection implements ServiceConnection {
    final SdkBridge bridge;

    PluginServiceConnection(SdkBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        LocalServiceBinder localServiceBinder = (LocalServiceBinder) iBinder;
        bridge.localService = localServiceBinder.getService();
        bridge.showFloat();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        bridge.localService = null;
    }
}
