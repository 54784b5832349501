/*
 * In-process Binder: a bound client casts the IBinder to this type and uses the service through
 * getService.
 */
package com.galvirix.sdk.service;

import android.content.Context;
import android.os.Binder;

/**
 * @Description: 本地服务绑定通道，同进程内直接交出服务对象
 */
public class LocalServiceBinder extends Binder {

    private final LocalService service;

    LocalServiceBinder(Context context, LocalService service) {
        this.service = service;
    }

    public LocalService getService() {
        return service;
    }
}
