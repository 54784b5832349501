/*
 * Single entry point the host app calls for plugin setup, lifecycle, login, account switch,
 * logout, payment, user center, orientation and screenshots. initPlugin prepares class loading and
 * resources. init then stores the application context, passes game parameters to the plugin and
 * binds LocalService, and most other methods load the plugin class through that stored context, so
 * they need init to have run. Calls that return results wrap the listener in a Handler whose
 * callback class parses the plugin's Message. login, switchAccount, pay and destroySDK also
 * register their listener in CallbackRegistry under an ActionType.
 */
package com.galvirix.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Handler;

import com.galvirix.sdk.QMCode;
import com.galvirix.sdk.SdkVersion;
import com.galvirix.sdk.callback.ActionType;
import com.galvirix.sdk.callback.CallbackRegistry;
import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.iface.IScreenShot;
import com.galvirix.sdk.info.GameBill;
import com.galvirix.sdk.info.GameParam;
import com.galvirix.sdk.info.OrderInfo;
import com.galvirix.sdk.info.UserInfo;
import com.galvirix.sdk.service.LocalService;

import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * Facade over the plugin class com.galvirix.qmsdkplugin.PluginAPI, which is reached only by
 * reflection. Each call loads the class through ClassLoaderHelper and catches Throwable, so a
 * missing class or method only prints a stack trace and the call does nothing.
 */
public class SdkBridge {
    /**
     * Static, so the value is shared by the whole process. Both orientation setters write it
     * before their plugin call, so it changes even when that call fails.
     */
    public static boolean landscape = false;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SdkBridge instance;

    /**
     * 回调接口中使用
     * - 提供上下文
     * - 服务的链接通道
     */
    Context context;
    /**
     * Set by initPlugin from ResourceLoader and returned by getResources. It is null until
     * initPlugin runs.
     */
    private Resources resources = null;

    /**
     * Written by PluginServiceConnection on connect and cleared on disconnect. While it is null,
     * showFloat and hideFloat return false.
     */
    LocalService localService;
    private IScreenShot screenShot = null;
    /**
     * Created together with the bridge, so getScreenShotResponse never returns null.
     */
    private IResponse<String> screenShotResponse = new ScreenShotResponder(this);
    /**
     * One final instance shared by bindLocalService and stopLocalService, because unbindService
     * must receive the same connection object that was bound.
     */
    private final ServiceConnection serviceConnection = new PluginServiceConnection(this);

    /**
     * 单例模式
     */
    private SdkBridge() {
    }

    public static SdkBridge getInstance() {
        if (instance == null) {
            instance = new SdkBridge();
        }
        return instance;
    }

    /**
     * 初始化插件
     */
    public void initPlugin(Context context) {
        // These helpers run before the plugin class is loaded below. resources is kept even if the
        // reflective calls that follow fail.
        StartupHelper.init(context);
        Preloader.preload(context);
        ClassLoaderHelper.init(context);
        resources = ResourceLoader.load(context);
        try {
            // Uses the parameter's application context, because the context field is only set
            // later by init.
            Class klass = ClassLoaderHelper.loadClass(context.getApplicationContext(), "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("setResource", Resources.class);
            method.invoke(null, resources);
            // Reports this host's SdkVersion.version to the plugin.
            method = klass.getMethod("setSdkHostVer", String.class);
            method.invoke(null, SdkVersion.version);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置SDK初始化参数
     */
    public void setSdkParams(String host, String gameCode, String channel, String version, String callFrom, String sdkVer) {
        try {
            // Relies on the context field that init sets.
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("setSdkParams", String.class, String.class, String.class, String.class, String.class, String.class);
            method.invoke(null, host, gameCode, channel, version, callFrom, sdkVer);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用对应SDK插件内部API
     */
    public void onResume(Activity activity) {
        // onResume and onPause forward the host activity's lifecycle to the plugin. Like most
        // calls here, they load the class through the context stored by init.
        try {
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("onResume", Activity.class);
            method.invoke(null, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用对应SDK插件内部API
     */
    public void onPause(Activity activity) {
        try {
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("onPause", Activity.class);
            method.invoke(null, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * SDK 初始化方法
     *
     * @param activity 当前activity对象context为Application Context
     * @param gameInfo 游戏参数
     * @param listener 回调函数
     */
    public void init(Activity activity, GameParam gameInfo, IResponse<String> listener) {
        Intent intent = null;
        boolean isSuccess = false;
        // With no listener nothing happens at all: no context is stored, no plugin init runs and
        // no service is bound.
        if (listener == null) {
            return;
        }
        // A null activity is reported as a failure and leaves any earlier context untouched.
        if (activity == null) {
            listener.onResponse(QMCode.CODE_INIT_FAILED, "初始化失败! 应用上下文为空！", "");
            return;
        }
        // The application context is stored, while the plugin's init receives the activity itself.
        context = activity.getApplicationContext();
        if (context != null) {
            try {
                // Without game parameters the plugin gets a null Intent. With them, the GameParam
                // travels as a JSON string extra.
                if (gameInfo != null) {
                    intent = new Intent(context, Activity.class);
                    intent.putExtra("GameParam", gameInfo.toJSON().toString());
                }
                Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
                Method method = klass.getMethod("init", Context.class, Intent.class);
                method.invoke(null, activity, intent);
                // Set only after the reflective call returns, so a missing class, a missing method
                // or a throw inside the plugin leads to CODE_INIT_FAILED.
                isSuccess = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The service is bound even when the plugin's init failed, so the floating view can
            // still appear when the service connects.
            bindLocalService();
        }
        // Once listener and activity are non-null, exactly one of these two results is sent per
        // call.
        if (isSuccess) {
            listener.onResponse(QMCode.CODE_INIT_SUCCESS, "初始化成功!", "");
        } else {
            listener.onResponse(QMCode.CODE_INIT_FAILED, "初始化失败!", "");
        }
    }

    /**
     * 设置帐号变更回调函数
     *
     * @param listener 回调函数
     */
    public void setUserChangeListener(IResponse<UserInfo> listener) {
        Handler handler;
        try {
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            // A new Handler is built on each call, bound to the calling thread's Looper. On a
            // thread without a Looper the constructor throws, and the catch below only prints the
            // error.
            handler = new Handler(new UserChangeCallback(this, listener));
            Method method = klass.getMethod("setUserChangeResponse", Handler.class);
            method.invoke(null, handler);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void login(IResponse<UserInfo> listener) {
        Handler handler;
        if (listener == null) return;
        if (context == null) {
            listener.onResponse(QMCode.CODE_UNINIT, "尚未初始化!", null);
        } else {
            // Registered before the plugin call, so the registry holds the listener even if
            // reflection then fails.
            CallbackRegistry.getInstance().register(ActionType.Login, listener);
            try {
                Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
                // The plugin's result Message reaches LoginCallback on the Looper of the thread
                // that called login.
                handler = new Handler(new LoginCallback(this, listener));
                Method method = klass.getMethod("login", Context.class, Handler.class);
                method.invoke(null, context, handler);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void switchAccount(IResponse<UserInfo> listener) {
        Handler handler;
        if (listener == null) return;
        if (context == null) {
            listener.onResponse(QMCode.CODE_UNINIT, "尚未初始化!", null);
        } else {
            // getUserInfo builds a fresh UserInfo on every call, so isLoggedIn is what decides
            // whether the switch may go ahead.
            UserInfo userInfo = getUserInfo();
            if (userInfo == null || !userInfo.isLoggedIn()) {
                listener.onResponse(QMCode.CODE_UNLOGIN, "尚未登录!", null);
            } else {
                // Registered under InternalLogin, not Login.
                CallbackRegistry.getInstance().register(ActionType.InternalLogin, listener);
                try {
                    Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
                    handler = new Handler(new SwitchAccountCallback(this, listener));
                    Method method = klass.getMethod("switchAccount", Context.class, Handler.class);
                    method.invoke(null, context, handler);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void logout(IResponse<UserInfo> listener) {
        Handler handler;
        if (listener == null) return;
        if (context == null) {
            listener.onResponse(QMCode.CODE_UNINIT, "尚未初始化!", null);
        } else {
            // Unlike login, switchAccount and pay, logout registers nothing in CallbackRegistry.
            try {
                Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
                handler = new Handler(new LogoutCallback(this, listener));
                Method method = klass.getMethod("logout", Context.class, Handler.class);
                method.invoke(null, context, handler);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void pay(GameBill gameBill, IResponse<OrderInfo> listener) {
        Handler handler;
        if (listener == null) return;
        if (context == null) {
            listener.onResponse(QMCode.CODE_UNINIT, "尚未初始化!", null);
        } else {
            UserInfo userInfo = getUserInfo();
            if (userInfo == null || !userInfo.isLoggedIn()) {
                listener.onResponse(QMCode.CODE_UNLOGIN, "尚未登录!", null);
            } else {
                // Registered before the call, as in login.
                CallbackRegistry.getInstance().register(ActionType.Pay, listener);
                try {
                    Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
                    handler = new Handler(new PayCallback(this, listener));
                    Method method = klass.getMethod("pay", Context.class, String.class, Handler.class);
                    // The bill is sent as JSON text. A null gameBill throws inside this try and is
                    // only printed, so the listener gets no answer.
                    method.invoke(null, context, gameBill.toJSON().toString(), handler);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public UserInfo getUserInfo() {
        // Starts from an empty UserInfo, so on any failure, such as a missing plugin class or
        // malformed JSON, the caller still gets a UserInfo, never null.
        UserInfo userInfo = new UserInfo();
        try {
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("getUserInfoJson");
            // The plugin returns the user data as a JSON string, which is parsed here.
            String json = (String) method.invoke(null);
            userInfo.fromJSON(new JSONObject(json));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    public void setOrientation(boolean flag) {
        landscape = flag;
        try {
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("setOrientation", boolean.class);
            method.invoke(null, flag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOrientationInContext(Context context, boolean flag) {
        landscape = flag;
        try {
            // Loads the class through the given context instead of the field, so this works before
            // init has set the context.
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("setOrientation", boolean.class);
            method.invoke(null, flag);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动并绑定本地服务
     */
    public boolean bindLocalService() {
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(context, LocalService.class);
            // The service is both started and bound, so it keeps running after an unbind until
            // stopService is called.
            context.startService(intent);
            // The result only tells whether binding was requested. The service itself arrives
            // later through PluginServiceConnection, which sets localService.
            isSuccess = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 本地服务未连接时返回false
     */
    public boolean showFloat() {
        return localService != null ? localService.showFloat() : false;
    }

    /**
     * 本地服务未连接时返回false
     */
    public boolean hideFloat() {
        return localService != null ? localService.hideFloat() : false;
    }

    /**
     * 停止本地服务
     */
    public boolean stopLocalService() {
        boolean isSuccess = false;
        try {
            Intent intent = new Intent(context, LocalService.class);
            context.stopService(intent);
            // unbindService throws IllegalArgumentException when this connection is not bound.
            // That is caught, and the method then returns false even though stopService has
            // already run.
            context.unbindService(serviceConnection);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 打开用户中心
     */
    public boolean openUserCenter() {
        boolean isSuccess = false;
        UserInfo userInfo = getUserInfo();
        // Returns false without calling the plugin when getUserInfo reports no login.
        if (!userInfo.isLoggedIn()) return isSuccess;
        try {
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("openUserCenter", Context.class, String.class);
            method.invoke(null, context, "");
            isSuccess = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 摧毁SDK
     */
    public void destroySDK(Activity activity, IResponse<String> destroyResult) {
        // The listener is only handed to CallbackRegistry under DestroySDK. Nothing in this method
        // calls it.
        CallbackRegistry.getInstance().register(ActionType.DestroySDK, destroyResult);
        try {
            Class klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("destroySDK", Activity.class);
            method.invoke(null, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * 设置使用外部调用者的截屏实现
     */
    public void setScreenShot(IScreenShot screenShot) {
        this.screenShot = screenShot;
        try {
            Class<?> klass = ClassLoaderHelper.loadClass(context, "com.galvirix.qmsdkplugin.PluginAPI");
            Method method = klass.getMethod("setUsrDefScreenShot", boolean.class);
            // The plugin is told only whether a custom implementation is set, so passing null
            // switches it back off.
            method.invoke(null, this.screenShot != null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public IScreenShot getScreenShot() {
        return this.screenShot;
    }

    public IResponse<String> getScreenShotResponse() {
        return screenShotResponse;
    }
}
