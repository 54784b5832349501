/*
 * Drives the QMGameSdk instance under Robolectric against the stub PluginAPI and checks the result
 * codes each callback receives. Each test starts in reset, which clears the bridge instance and
 * the stub's static user, user-change Handler and paying flag, then calls initPlugin. init() then
 * starts and binds LocalService and inits the SDK, expecting 200. Plugin answers wait on the main
 * looper, so tests call idle() after each SDK call before reading an Answers. The expected codes
 * follow the stub: 300 sign-in, 303 sign-out, 403 unpaid, 400 paid; 202 and 502 are expected for
 * login and destroySDK before init, and 302 for switchAccount or pay with no user.
 */
package com.galvirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvirix.qmsdkplugin.PluginAPI;
import com.galvirix.sdk.bridge.SdkBridge;
import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.info.GameBill;
import com.galvirix.sdk.info.GameParam;
import com.galvirix.sdk.info.OrderInfo;
import com.galvirix.sdk.info.UserInfo;
import com.galvirix.sdk.service.LocalService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QMGameSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched through getInstance rather than built per test, so the test relies on reset() to
     * clear what the previous test left.
     */
    private final QMGameSdk sdk = QMGameSdk.getInstance();
    /**
     * Set only by init(); JUnit builds a new test object per test, so it stays null in tests that
     * never call init and destroyService skips them.
     */
    private ServiceController<LocalService> service;

    /** Keeps every code a callback is given, and the last data. */
    static class Answers<T> implements IResponse<T> {
        /**
         * Codes are kept in arrival order, so a list such as [300, 302] also proves how many
         * answers came and in what order.
         */
        final List<Integer> codes = new ArrayList<>();
        T data;

        @Override
        public void onResponse(int resultCode, String resultMsg, T data) {
            codes.add(resultCode);
            // Overwritten by every answer, so a later answer with null data clears what an earlier
            // one stored.
            this.data = data;
        }
    }

    @Before
    public void reset() {
        // Without this, the stub's signed-in user and user-change Handler from an earlier test
        // would make login state and change answers carry over.
        ReflectionHelpers.setStaticField(SdkBridge.class, "instance", null);
        ReflectionHelpers.setStaticField(PluginAPI.class, "user", null);
        ReflectionHelpers.setStaticField(PluginAPI.class, "userChange", null);
        PluginAPI.setPaying(false);
        // Called only after the clearing above, so it starts from an empty bridge.
        sdk.initPlugin(app);
    }

    @After
    public void destroyService() {
        // Keeps a created LocalService from living into the next test.
        if (service != null) service.destroy();
    }

    private static void idle() {
        // Answers sent to main-looper Handlers stay queued until this runs, which is why every
        // assert on an Answers comes after it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the host's part for the local service, then inits the SDK as the app does. */
    private Activity init() {
        service = Robolectric.buildService(LocalService.class).create().startCommand(0, 0);
        // Registering the real binder under this ComponentName makes a bindService for
        // LocalService receive it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, LocalService.class), service.get().onBind(null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answers<String> answers = new Answers<>();
        sdk.init(activity, new GameParam(), answers);
        idle();
        // Exactly one init answer, with code 200.
        assertEquals(asList(200), answers.codes);
        return activity;
    }

    @Test
    public void loginSwitchAccountAndLogout() {
        Answers<UserInfo> early = new Answers<>();
        sdk.login(early);
        // Asserted before any idle, so the 202 arrives synchronously.
        assertEquals(asList(202), early.codes);

        init();
        Answers<UserInfo> changes = new Answers<>();
        sdk.setUserChangeResponse(changes);
        Answers<UserInfo> login = new Answers<>();
        sdk.login(login);
        idle();
        assertEquals(asList(300), login.codes);
        assertEquals("10001", login.data.getAccountId());
        assertEquals("session-10001", login.data.getsId());
        // These values are the stub's signIn for login: AccountId 10001, SId session-10001.
        assertEquals("Player One", login.data.getNickName());
        assertEquals("10001", sdk.getCurrentUserInfo().getAccountId());

        Answers<UserInfo> switched = new Answers<>();
        sdk.switchAccount(switched);
        idle();
        assertEquals(asList(300), switched.codes);
        // The stub's switchAccount signs in 10002, replacing the current user.
        assertEquals("10002", sdk.getCurrentUserInfo().getAccountId());

        Answers<UserInfo> logout = new Answers<>();
        sdk.logout(logout);
        idle();
        assertEquals(asList(303), logout.codes);
        assertFalse(sdk.getCurrentUserInfo().isLoggedIn());
        // Login, switch and logout each also answer the user-change Handler with the same code.
        assertEquals(asList(300, 300, 303), changes.codes);
        sdk.switchAccount(switched);
        // With no user after logout, switchAccount gives 302 synchronously, appended to the same
        // list.
        assertEquals(asList(300, 302), switched.codes);
    }

    @Test
    public void loginMessageWithoutResultCodeIsAFailure() {
        init();
        Answers<UserInfo> login = new Answers<>();
        sdk.login(login);
        // The Handler the plugin was given: the target of its answer (300), still queued.
        Message answer = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        while (answer.what != 300) answer = ReflectionHelpers.getField(answer, "next");
        Handler handler = answer.getTarget();
        idle();
        // This empty message has what 300 but no Bundle, hence no ResultCode; the handler is
        // expected to answer 301 and hand over a user that is not logged in.
        handler.sendEmptyMessage(300);
        idle();
        assertEquals(asList(300, 301), login.codes);
        assertFalse(login.data.isLoggedIn());
    }

    @Test
    public void payNeedsLoginAndPaysOnlyWhenSet() {
        init();
        GameBill bill = new GameBill("order-1", 6.0, "Gems", "60 gems", "memo", "http://pay.example/cb");
        Answers<OrderInfo> pay = new Answers<>();
        sdk.pay(bill, pay);
        sdk.login(new Answers<>());
        idle();
        sdk.pay(bill, pay);
        idle();
        // The stub then parses the bill string as JSON and reads OrderId, throwing JSONException
        // if the SDK sends no such key.
        PluginAPI.setPaying(true);
        sdk.pay(bill, pay);
        idle();
        // First pay has no user, so 302; after login the stub answers 403 while paying is false;
        // after setPaying(true) it answers 400 with the OrderId.
        assertEquals(asList(302, 403, 400), pay.codes);
    }

    @Test
    public void destroySdkStopsTheLocalService() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answers<String> early = new Answers<>();
        sdk.destroySDK(activity, early);
        idle();
        // Before init, destroySDK answers 502.
        assertEquals(asList(502), early.codes);

        activity = init();
        Answers<String> destroy = new Answers<>();
        sdk.destroySDK(activity, destroy);
        idle();
        // The stub broadcasts SDK_ACTION with type DestroySDK and result 500, which is expected to
        // reach this callback.
        assertEquals(asList(500), destroy.codes);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(LocalService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void floatViewNeedsTheBoundService() {
        // Both return false before init binds LocalService.
        assertFalse(sdk.openFloatView());
        assertFalse(sdk.closeFloatView());
        init();
        assertTrue(sdk.openFloatView());
        assertTrue(sdk.closeFloatView());
    }

    @Test
    public void broadcastsReachTheRegisteredCallbacks() {
        init();
        Answers<UserInfo> login = new Answers<>();
        sdk.login(login);
        Answers<UserInfo> switched = new Answers<>();
        sdk.switchAccount(switched);
        Answers<OrderInfo> pay = new Answers<>();
        sdk.pay(new GameBill("order-2", 1.0, "Coin", "", "", ""), pay);
        idle();
        Intent loginAction = new Intent("com.galvirix.sdk.receiver.LOGIN_ACTION").putExtra("result", 300);
        // LoginType 1 is expected to reach the login callback with the UserInfo extra parsed into
        // its data; LoginType 3 the switch callback.
        app.sendBroadcast(new Intent(loginAction).putExtra("LoginType", 1)
                .putExtra("UserInfo", "{\"AccountId\":\"20001\"}"));
        app.sendBroadcast(new Intent(loginAction).putExtra("LoginType", 3));
        app.sendBroadcast(new Intent("com.galvirix.sdk.receiver.PAY_ACTION").putExtra("result", 401));
        idle();
        assertEquals(asList(300, 300), login.codes);
        assertEquals("20001", login.data.getAccountId());
        assertEquals(asList(300, 300), switched.codes);
        // 403 is the stub's unpaid answer to pay; 401 comes from the PAY_ACTION broadcast.
        assertEquals(asList(403, 401), pay.codes);
    }

    @Test
    public void userCenterNeedsLoginAndScreenShotsAskTheCallersImplementation() {
        init();
        assertFalse(sdk.openUserCenter());
        sdk.login(new Answers<>());
        idle();
        assertTrue(sdk.openUserCenter());
        List<IResponse<String>> asked = new ArrayList<>();
        // The method reference records each IResponse the SDK hands to the caller's screenshot
        // implementation.
        sdk.setScreenShot(asked::add);
        app.sendBroadcast(new Intent("com.galvirix.sdk.receiver.SDK_ACTION").putExtra("type", "ScreenShot"));
        idle();
        // One ScreenShot broadcast asks the caller exactly once.
        assertEquals(1, asked.size());
    }
}
