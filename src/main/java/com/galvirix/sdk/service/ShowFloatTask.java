/*
 * Runnable that shows the LocalService float view again when it is enabled but hidden, marking it
 * shown first.
 */
package com.galvirix.sdk.service;

/**
 * @Description: 显示浮标任务
 */
class ShowFloatTask implements Runnable {

    final ServiceTimerTask task;

    ShowFloatTask(ServiceTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if(task.service.floatEnabled && !task.service.floatShown) {
            task.service.floatShown = true;
            task.service.showFloatView();
        }
    }
}
