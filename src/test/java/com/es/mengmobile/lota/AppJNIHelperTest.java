/*
 * Drives AppJNIHelper's static entry points as the Lua side would, against a full app that
 * LuaScriptRunner starts before each test and stops after it; PluginAPI's paying flag is reset so
 * one test's payment state cannot leak into the next. Most entry points only post work to the main
 * looper, so tests idle the looper before checking alarms, notifications, views or started
 * activities. SDK, analytics and push calls end in test doubles that print what they receive, and
 * printed captures System.out while the calls and the looper run. Local HttpServers play the
 * download and image servers.
 */
package com.es.mengmobile.lota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.es.mengmobile.lota.qmzs.R;
import com.es.mengmobile.lota.util.MD5;
import com.es.mengmobile.lota.util.ShareFileUtil;
import com.galvirix.qmsdkplugin.PluginAPI;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lua.LuaScriptRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppJNIHelperTest {
	private AppActivity activity;

	@Before
	public void start() {
		activity = LuaScriptRunner.startApp();
	}

	@After
	public void stop() {
		PluginAPI.setPaying(false);
		LuaScriptRunner.stopApp();
	}

	/** Runs the calls and the main looper, and gives what the stand-ins printed. */
	private static String printed(Runnable calls) {
		// System.out is swapped for a buffer and put back in finally, even when a call throws, so
		// later output is not lost.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			calls.run();
			// Posted work runs inside the capture, so what it prints is caught too.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	private SharedPreferences info() {
		return activity.getSharedPreferences(AppActivity.NotificationInfoFileName, Context.MODE_PRIVATE);
	}

	private Notification lastNotification() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		java.util.List<Notification> all = shadowOf(manager).getAllNotifications();
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private AlarmManager alarms() {
		return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void notificationRecordsAreKeptOnePerIdAndCleaned() {
		// The time text is "base#delay#repeat": with base 1000 and delay 500 the alarm fires at
		// 1500, and a repeat of 60 gives a 60 ms interval.
		AppJNIHelper.setNotificationWithTimeJNI("t", "s", "title", "text", "1000#500#0", 7, false);
		// Same id 7 again, so its record is rewritten rather than added; record 1 now holds title2
		// at 1900.
		AppJNIHelper.setNotificationWithTimeJNI("t", "s", "title2", "text2", "1000#900#0", 7, true);
		AppJNIHelper.setNotificationWithTimeJNI("t", "s", "title3", "text3", "1000#500#60", 8, true);
		shadowOf(Looper.getMainLooper()).idle();
		// NOTIFICATION_MAX_KEY counts the records: ids 7 and 8 give records 1 and 2.
		assertEquals(2, info().getInt(AppActivity.NOTIFICATION_MAX_KEY, 0));
		// A record joins its fields with '#': ticker, 0, title, content, trigger 1900, repeat 0,
		// id 7, flag true and record number 1.
		assertEquals("t#0#title2#text2#1900#0#7#true#1", info().getString("1", ""));
		assertEquals("t#0#title3#text3#1500#60#8#true#2", info().getString("2", ""));
		// Id 7's alarm was replaced by its 1900 one, so the earliest is id 8's at 1500, repeating
		// every 60 ms.
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		assertEquals(1500, alarm.triggerAtTime);
		assertEquals(60, alarm.interval);

		// After cleaning, record numbers start again from 1.
		AppJNIHelper.cleanNotificationInfoJNI();
		AppJNIHelper.setNotificationWithTimeJNI("news#1", "s", "x", "y", "1#2#3", 9, false);
		assertEquals(1, info().getInt(AppActivity.NOTIFICATION_MAX_KEY, 0));
		// a '#' in the text doesn't hide the record of its id
		AppJNIHelper.setNotificationWithTimeJNI("t", "s", "x", "y", "1#2#3", 9, false);
		assertEquals(1, info().getInt(AppActivity.NOTIFICATION_MAX_KEY, 0));
	}

	@Test
	public void aTimeArrayWithAMissingFieldThrowsBeforeAnythingIsWritten() {
		try {
			// Only two fields, so index 2 is out of range, and the throw comes before any
			// preference write or posted alarm.
			AppJNIHelper.setNotificationWithTimeJNI("t", "s", "title", "text", "1000#500", 7, false);
			fail();
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		assertTrue(info().getAll().isEmpty());
		// Idling shows that no alarm was posted either.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
	}

	@Test
	public void cancelNotifiByIdRemovesTheAlarm() {
		AppJNIHelper.setNotificationWithTimeJNI("t", "s", "a", "b", "1000#500#0", 3, false);
		AppJNIHelper.setNotificationWithTimeJNI("t", "s", "a", "b", "1000#500#0", 4, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
		// The cancel takes effect at once, without idling the looper.
		AppJNIHelper.cancelNotifiByIDJNI(3);
		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
	}

	@Test
	public void theAlarmShowsItsNotificationOnlyWhileNotificationsAreOn() {
		AppJNIHelper.setNotificationWithTimeJNI("tick", "s", "title", "come back", "1000#500#0", 5, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Takes the exact broadcast intent the alarm would send, to hand to MsgReceiver directly.
		Intent fired = shadowOf(shadowOf(alarms()).peekNextScheduledAlarm().operation).getSavedIntent();

		AppJNIHelper.initNotificationJNI(false);
		// With notifications off nothing is shown, yet the one-shot record 1 is cleared anyway.
		new MsgReceiver().onReceive(activity, fired);
		assertNull(lastNotification());
		assertEquals("", info().getString("1", ""));

		AppJNIHelper.initNotificationJNI(true);
		// The same fired intent now shows its text and ticker.
		new MsgReceiver().onReceive(activity, fired);
		assertEquals("come back", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("tick", lastNotification().tickerText.toString());

		// notfiyJNI shows a notification at once, with no alarm, under the JSON's notifiID 11.
		AppJNIHelper.notfiyJNI("{\"tickerText\":\"t\",\"title\":\"now\",\"content\":\"c\",\"notifiID\":11}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("now", shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(11).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	@Test
	public void loginAndPaymentReachLua() {
		// Login makes the SDK call Lua function 3001 with LoginDataRefesh.
		String login = printed(AppJNIHelper::openLogin);
		assertTrue(login, login.contains("[lua] callLuaFunctionWithString 3001 LoginDataRefesh"));
		assertTrue(AppJNIHelper.getLoginInfo().contains("\"login\":\"success\""));
		// After login, the SDK helper and UUIDHelper hold the same UUID.
		assertEquals(SDKHelper.getInstance().getUUID(), UUIDHelper.getUUID(true));

		String bill = "{\"proName\":\"gem\",\"memo\":\"m\",\"price\":\"6\",\"orderId\":\"o1\",\"param\":{\"proDes\":\"60 gems\"}}";
		// Without the plugin's paying flag the payment fails; with the flag set, the same bill
		// succeeds.
		assertTrue(printed(() -> AppJNIHelper.paymentJNI(bill)).contains("3001 OnFailure"));
		PluginAPI.setPaying(true);
		assertTrue(printed(() -> AppJNIHelper.paymentJNI(bill)).contains("3001 OnSuccess"));
		// A PAY_ACTION broadcast with result 401 reaches Lua as OnGiveUp.
		String giveUp = printed(() -> activity.sendBroadcast(new Intent("com.galvirix.sdk.receiver.PAY_ACTION")
				.putExtra("result", 401)));
		assertTrue(giveUp, giveUp.contains("3001 OnGiveUp"));

		// Logging out refreshes the login data through the same function 3001.
		assertTrue(printed(AppJNIHelper::openLogOut).contains("3001 LoginDataRefesh"));
	}

	/** Serves the body, or 416 for a range that starts past its end. */
	private static HttpServer serve(byte[] body) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			// Strips every non-digit, so "bytes=17-" gives 17. Any start at or past the body
			// length, e.g. 17 for this 17-byte body, gets 416.
			if (range != null && Long.parseLong(range.replaceAll("\\D", "")) >= body.length) {
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			// Otherwise the whole body is sent with 200, whatever smaller range was asked for.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * The service built by the latest download, kept so a test can check that it stopped itself.
	 */
	private UpdateService update;

	private String download(String name, String md5) throws Exception {
		byte[] apk = "not really an apk".getBytes("UTF-8");
		HttpServer server = serve(apk);
		try {
			// Cleared so that getNextStartedService returns the UpdateService this call starts.
			shadowOf(activity.getApplication()).clearStartedServices();
			AppJNIHelper.downloadAppJNI(name, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name,
					md5 == null ? MD5.getMd5("not really an apk") : md5);
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric only records started services, so the intent is handed to a built
			// UpdateService by hand.
			update = Robolectric.buildService(UpdateService.class,
					shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 0).get();
			String finished = activity.getString(R.string.download_finish);
			String failed = activity.getString(R.string.download_network_faild);
			// Polls the progress notification up to 100 times at 50 ms, about five seconds, until
			// its text ends with the finish text or equals the failure text.
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				String text = lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
				if (text.endsWith(finished) || text.equals(failed)) {
					return text;
				}
				Thread.sleep(50);
			}
			return "timed out";
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void downloadAppChecksTheFreshFileAndDropsAWrongOne() throws Exception {
		// The download folder is <external storage>/<package>.apk, a directory despite its name.
		File dir = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + ".apk");
		assertEquals("fresh.apk : " + activity.getString(R.string.download_finish), download("fresh.apk", null));
		assertEquals(MD5.getMd5("not really an apk"), MD5.getFileMD5String(new File(dir, "fresh.apk")));
		// After a good download, the service stops itself.
		assertTrue(shadowOf(update).isStoppedBySelf());

		// A wrong md5 is reported as a network failure, and the downloaded file is removed.
		assertEquals(activity.getString(R.string.download_network_faild), download("bad.apk", "0123"));
		assertFalse(new File(dir, "bad.apk").exists());

		// a wrong file as long as the apk: the server refuses its range, and the next try starts afresh
		FileUtils.writeStringToFile(new File(dir, "stale.apk"), "not really an apx", "UTF-8");
		assertEquals(activity.getString(R.string.download_network_faild), download("stale.apk", null));
		assertEquals("stale.apk : " + activity.getString(R.string.download_finish), download("stale.apk", null));
	}

	@Test
	public void aShareImageCutShortIsNotKept() throws Exception {
		// An array so the lambda can count requests. The first reply declares 1000 bytes but sends
		// 500; later replies send all 1000.
		int[] requests = {0};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 1000);
			exchange.getResponseBody().write(new byte[requests[0]++ == 0 ? 500 : 1000]);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shot.png";
			// The short file gives null and is not kept, so the second call downloads again and
			// returns the full 1000 bytes.
			assertNull(ShareFileUtil.getImageURI(url, activity.getCacheDir()));
			assertEquals(1000, new File(ShareFileUtil.getImageURI(url, activity.getCacheDir()).getPath()).length());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFailedSdkInitIsTriedAgainAFewSecondsLater() {
		// with no activity the SDK answers 201
		AppActivity.instance = null;
		// The failed init prints code 201 and schedules a retry on the main looper.
		assertTrue(printed(() -> SDKHelper.getInstance().init()).contains("code:201"));
		AppActivity.instance = activity;
		// Moving the looper's clock on 3 seconds runs the retry, which now finds the activity and
		// prints 200.
		String retried = printed(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)));
		assertTrue(retried, retried.contains("code:200"));
	}

	@Test
	public void rateAppWithNoStoreShowsTheToast() {
		// checkActivities makes startActivity throw when no activity can take the intent, as
		// happens with no store installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		AppJNIHelper.rateAppJNI("", "", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.start_app_store_faild), ShadowToast.getTextOfLatestToast());

		// With true, the screenshot hint text is put in front of the message.
		AppJNIHelper.showToastJNI("saved", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.screen_capture_hint) + "saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uuidStaysAndIsReadBackFromExternalStorage() {
		// A new UUID is 32 characters long and is the same on a second read.
		String uuid = UUIDHelper.getUUID(false);
		assertEquals(32, uuid.length());
		assertEquals(uuid, UUIDHelper.getUUID(false));
		UUIDHelper.saveUUID("kept-uuid");
		// Clearing the default preferences file leaves the copy on external storage, and that copy
		// is read back.
		AppJNIHelper.cleanPreferencesXMLJNI(activity.getPackageName() + "_preferences");
		assertEquals("kept-uuid", UUIDHelper.getUUID(false));
	}

	@Test
	public void callsThatOpenOtherScreens() {
		// Four starts in turn: a URL view, home, a share chooser and the relaunch, which also
		// finishes the activity.
		AppJNIHelper.openUrlJNI("http://example.com/page");
		AppJNIHelper.onHomeJNI();
		AppJNIHelper.sampleShareJNI("/no/such/shot.png", "", "look");
		AppJNIHelper.restartGameJNI();
		shadowOf(Looper.getMainLooper()).idle();
		// the latest first
		assertEquals(AppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The chooser carries the share intent under EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("look", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("http://example.com/page", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitGameClosesTheGameOnlyOnceTheSdkIsDestroyed() {
		// the local service won't let go: the SDK reports 502 and the game stays
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
		AppJNIHelper.exitGameJNI();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		// Now unbinding works, destroy reports success and the activity finishes.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(false);
		AppJNIHelper.exitGameJNI();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void webViewAndVideoGoOverTheGameAndAway() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Placed at x 10 and y 20, 300 wide and 200 high, as the newest child of the content view.
		AppJNIHelper.loadWebViewJNI("http://example.com/notice", 10, 20, 300, 200);
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
		assertEquals("http://example.com/notice", shadowOf(web).getLastLoadedUrl());
		assertEquals(20, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
		assertEquals(200, web.getLayoutParams().height);
		// The web view is removed before the video starts, so the game's own view is the only
		// child left once the video stops.
		AppJNIHelper.removeWebViewJNI();
		AppJNIHelper.playVideoJNI("/sdcard/intro.mp4");
		shadowOf(Looper.getMainLooper()).idle();
		View video = content.getChildAt(content.getChildCount() - 1);
		assertTrue(video instanceof VideoView);
		AppJNIHelper.stopVideoJNI();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void screenAndDeviceFigures() {
		// These figures depend on the emulated screen, so only their form is checked: positive
		// sizes and "<width>x<height>".
		assertTrue(AppJNIHelper.getVisibleViewW() > 0 && AppJNIHelper.getVisibleViewH() > 0);
		assertTrue(AppJNIHelper.getResolution().matches("\\d+x\\d+"));
		assertEquals(activity.getFilesDir().getAbsolutePath() + "/", AppJNIHelper.getPicturePath());
		// getDeviceName joins three parts with '~'.
		assertEquals(3, AppJNIHelper.getDeviceName().split("~").length);
		assertEquals("UNKNOW", AppJNIHelper.getPhoneNum());
		assertEquals("", AppJNIHelper.getPushMessageInfo());
		// The extra is read on each call, so replacing the intent changes the answer.
		activity.setIntent(new Intent().putExtra(AppActivity.PUSH_MESSAGE_KEY, "event"));
		assertEquals("event", AppJNIHelper.getPushMessageInfo());
	}

	@Test
	public void analyticsPushAndShareReachTheirClients() {
		String out = printed(() -> {
			// PayConfirm reports a charge success for orderId; any other submitType sends eventId
			// as an event.
			AppJNIHelper.submitExtendDataJNI("{\"submitType\":\"PayConfirm\",\"orderId\":\"o9\"}");
			AppJNIHelper.submitExtendDataJNI("{\"submitType\":\"Other\",\"eventId\":\"e1\",\"k\":\"v\"}");
			AppJNIHelper.setPushInfo("{\"alias\":\"player1\"}");
			AppJNIHelper.shareSDKJNI("{\"title\":\"t1\",\"text\":\"x\",\"picpath\":\"/p.png\"}");
		});
		assertTrue(out, out.contains("[analytics] onChargeSuccess o9"));
		assertTrue(out, out.contains("[analytics] onEvent e1"));
		assertTrue(out, out.contains("[push] setAlias player1"));
		assertTrue(out, out.contains("title=t1") && out.contains("imagePath=/p.png"));
	}
}
