/*
 * Android service that owns a float view implemented in a separately loaded class, which it
 * reaches by reflection through ClassLoaderHelper. Starting the service builds the view, creates
 * the binder and schedules a ServiceTimerTask every 500 ms. showFloat and hideFloat change the
 * floatShown and floatEnabled flags, which ShowFloatTask and HideFloatTask also read and write.
 * Destroying the service removes the view and cancels the timer.
 */
package com.galvirix.sdk.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galvirix.sdk.bridge.ClassLoaderHelper;
import com.galvirix.sdk.bridge.SdkBridge;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;

/**
 * @Description: 本地服务
 */
public class LocalService extends Service {

    Handler handler = new Handler();
    /**
     * floatShown tracks whether the view is visible now, while floatEnabled records whether it
     * should be, so the view can be hidden for a while and shown again.
     */
    boolean floatShown = false;
    boolean floatEnabled = false;
    private Timer timer;
    private IBinder binder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //Build Float View
        buildFloatView(this);
        //Create Binder Object
        binder = new LocalServiceBinder(this, this);
        // The null check stops repeated start commands from scheduling a second timer, although
        // the float view and binder are rebuilt on every start.
        if (timer  == null) {
            //Schedule the timer task with no initial delay
            timer = new Timer();
            timer.scheduleAtFixedRate(new ServiceTimerTask(this),0, 500);
        }
        // START_REDELIVER_INTENT asks the system to restart the service and redeliver the last
        // intent if its process is killed.
        return START_REDELIVER_INTENT;
    }

    public boolean showFloat() {
        boolean bRet = true;
        // If the view is already shown, this returns true without touching it; otherwise both
        // flags are set before the reflective call, so they stay set even when that call fails and
        // false is returned.
        if (!floatShown) {
            floatShown = true;
            floatEnabled = true;
            bRet = showFloatView();
        }
        return bRet;
    }

    public boolean hideFloat() {
        boolean bRet = true;
        if (floatShown) {
            floatShown = false;
            // Clearing floatEnabled as well stops ShowFloatTask from bringing the view back.
            floatEnabled = false;
            bRet = hideFloatView();
        }
        return bRet;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyFloatView();
        timer.cancel();
        timer = null;
    }


    private boolean buildFloatView(Context context) {
        // Starts as true, unlike the other helpers, and becomes false only if loading or invoking
        // the helper throws.
        boolean bRet = true;
        try {
            Class<?> cls = ClassLoaderHelper.loadClass(this, "com.galvirix.qmsdkplugin.ui.floatview.FloatHelper");
            Method fun = cls.getMethod("buildFloatView", Context.class);
            // The helper method is static, so the receiver is null; every Throwable, including
            // reflection errors, is caught and logged.
            fun.invoke(null, context);
        } catch (Throwable e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    final boolean showFloatView() {
        boolean bRet = false;
        try {
            Class<?> cls = ClassLoaderHelper.loadClass(this, "com.galvirix.qmsdkplugin.ui.floatview.FloatHelper");
            Method fun = cls.getMethod("showFloatView");
            fun.invoke(null);
            bRet = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bRet;
    }

    final boolean hideFloatView() {
        boolean bRet = false;
        try {
            Class<?> cls = ClassLoaderHelper.loadClass(this, "com.galvirix.qmsdkplugin.ui.floatview.FloatHelper");
            Method fun = cls.getMethod("hideFloatView");
            fun.invoke(null);
            bRet = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bRet;
    }

    private boolean destroyFloatView() {
        boolean bRet = false;
        try {
            Class<?> cls = ClassLoaderHelper.loadClass(this, "com.galvirix.qmsdkplugin.ui.floatview.FloatHelper");
            Method fun = cls.getMethod("destroyFloatView");
            fun.invoke(null);
            bRet = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return bRet;
    }


    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(1);
        if (!appTask.isEmpty()) {
            ComponentName componentName = appTask.get(0).topActivity;
            // Only the single top task is checked: true when its top activity belongs to another
            // package, false when the list is empty.
            if (!componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                // The first process whose name equals the package name decides the result; if no
                // process matches, the answer is false.
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }


    @Override
    public Resources getResources() {
        // Resources come from SdkBridge, so resource lookups in this service go there instead of
        // to the service's own resources.
        return SdkBridge.getInstance().getResources();
    }

}
