/*
 * Runnable that hides the LocalService float view when it is enabled and shown, clearing
 * floatShown first.
 */
package com.galvirix.sdk.service;

/**
 * @Description: 隐藏浮标任务
 */
class HideFloatTask implements Runnable {

    final ServiceTimerTask task;

    HideFloatTask(ServiceTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if(task.service.floatEnabled && task.service.floatShown) {
            task.service.floatShown = false;
            task.service.hideFloatView();
        }
    }
}
