/*
 * On each timer tick, decides on the Timer's thread whether the floating icon shows, and posts the
 * show or hide task to the service's handler, which runs the view change.
 */
package com.galvirix.sdk.service;

import java.util.TimerTask;

/**
 * @Description: 浮标定时任务，应用在前台时显示浮标，否则隐藏
 */
class ServiceTimerTask extends TimerTask {

    final LocalService service;

    ServiceTimerTask(LocalService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (LocalService.isAppForeground(service) && !LocalService.isOtherAppOnTop(service)) {
            service.handler.post(new ShowFloatTask(this));
        } else {
            service.handler.post(new HideFloatTask(this));
        }
    }
}
