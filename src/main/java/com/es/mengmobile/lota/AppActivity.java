/*
 * Hosts the Cocos2d-x game and carries out the native side's requests. onCreate publishes the
 * activity and a MessageHandler in static fields, records screen sizes and the picture path, and
 * then starts analytics, the SDK helper and the crash uploader. Methods such as loadWebView,
 * setNotificationWithTime and notfiyServiceHandler cast a Message's obj to the type they expect,
 * so the sender must attach the matching object. The web and video views are kept in fields, and a
 * new one first removes the old, so at most one of each covers the game. Lua callbacks go through
 * runOnGLThread so the bridge is called on the game's render thread, and resume and pause are
 * forwarded to QMGameSdk.
 */
package com.es.mengmobile.lota;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dh.mobile.crash.CrashManager;
import com.es.mengmobile.lota.util.JsonHelper;
import com.es.mengmobile.lota.util.ShareFileUtil;
import com.galvirix.sdk.QMCode;
import com.galvirix.sdk.QMGameSdk;
import com.galvirix.sdk.iface.IResponse;
import com.tendcloud.tenddata.TalkingDataGA;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity. AppJNIHelper reaches it through the static fields below, and its
 * messageHandler runs the Lua side's requests on the main thread.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * Null until onCreate runs; static callers reach the activity through this field.
	 */
	public static AppActivity instance = null;
	public static MessageHandler messageHandler = null;

	/**
	 * These are filled in onCreate and hold the empty or zero defaults until then.
	 */
	public static String shotPicturePath = "";
	public static int visibleViewW = 0;
	public static int visibleViewH = 0;
	/**
	 * The whole display as "<width>x<height>", e.g. "1080x2340". It can be larger than
	 * visibleViewW and visibleViewH, which cover only the area the app may draw in.
	 */
	public static String screenResolution = "";

	/**
	 * MsgReceiver reads these same file names and keys, so both sides find the same stored
	 * notification state.
	 */
	public static final String NotificationStateFileName = "NotificationState";
	public static final String NotificationInfoFileName = "NotificationInfo";
	public static final String NOTIFICATION_VISIBLE_KEY = "NotificationVisible";
	public static final String NOTIFICATION_MAX_KEY = "NotificationMaxID";
	/** 外部存储上保存UUID的隐藏目录 */
	public static final String UUID_EXTERNAL_PATH = "/.mengmobile_uuid";
	/** 启动游戏的推送消息 */
	public static final String PUSH_MESSAGE_KEY = "pushMessage";

	/**
	 * Each field is null while nothing of its kind is shown.
	 */
	private WebView webView = null;
	private VideoView videoView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Set straight after instance, so both are ready before the SDK and crash setup below run.
		messageHandler = new MessageHandler(this);

		// the game writes its screenshots to its writable folder
		shotPicturePath = getFilesDir().getAbsolutePath() + "/";
		DisplayMetrics visible = getResources().getDisplayMetrics();
		visibleViewW = visible.widthPixels;
		visibleViewH = visible.heightPixels;
		// getRealMetrics includes the system bars, e.g. 1080x2340 here against 1080x2160 from
		// getDisplayMetrics.
		DisplayMetrics real = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getRealMetrics(real);
		screenResolution = real.widthPixels + "x" + real.heightPixels;

		ShareFileUtil.init(getPackageName());
		TalkingDataGA.init(this, "YOUR_TALKINGDATA_APP_ID", "YOUR_CHANNEL_ID");
		SDKHelper.getInstance().init();
		// 上传之前运行留下的崩溃文件
		CrashManager.getInstance().upload(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		QMGameSdk.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		QMGameSdk.getInstance().onPause(this);
	}

	/**
	 * Posts the call and returns before Lua has run; value reaches the Lua function registered
	 * under luaFunctionId.
	 */
	public void callLuaFunctionWithString(final int luaFunctionId, final String value) {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunctionId, value);
			}
		});
	}

	/**
	 * Only passes the apk name, url and md5 on as extras; the download and its checks happen in
	 * UpdateService.
	 */
	public void downloadApp(MessageHandler.UpdateMessage message) {
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("apkName", message.apkName);
		intent.putExtra("url", message.url);
		intent.putExtra("md5", message.md5);
		startService(intent);
	}

	public void loadWebView(Message msg) {
		MessageHandler.WebViewMessage message = (MessageHandler.WebViewMessage) msg.obj;
		// Drops any earlier web view first, so repeated calls never stack views.
		removeWebView();
		webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		// The message's float sizes are truncated to whole pixels, e.g. 300.7 becomes 300, and the
		// margins put the view's top-left corner at (x, y).
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) message.width, (int) message.heigth);
		params.leftMargin = (int) message.x;
		params.topMargin = (int) message.y;
		addContentView(webView, params);
		webView.loadUrl(message.url);
	}

	public void removeWebView() {
		// The view is detached from its parent before destroy, and the field is cleared so a
		// second call does nothing.
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Sets the alarm of a notification record; its PendingIntent is the one that
	 * AppJNIHelper.cancelNotifiByIDJNI cancels.
	 */
	public static void setNotificationWithTime(Message msg, AppActivity activity) {
		MessageHandler.NotificationMessage message = (MessageHandler.NotificationMessage) msg.obj;
		Intent intent = new Intent(activity, MsgReceiver.class);
		intent.setAction("org.cocos2dx.lua.MsgReceiver");
		intent.putExtra("tickerText", message.tickerText);
		intent.putExtra("soundID", message.soundID);
		intent.putExtra("title", message.title);
		intent.putExtra("content", message.content);
		intent.putExtra("notifiID", message.notifiID);
		intent.putExtra("isRepeatStr", message.isRepeatStr);
		intent.putExtra("preferencesID", message.preferencesID);
		// notifiID is the request code, so alarms with different ids stay separate, and setting an
		// id again replaces its earlier alarm in AlarmManager.
		PendingIntent pi = PendingIntent.getBroadcast(activity, message.notifiID, intent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(ALARM_SERVICE);
		// Only the exact text "true" makes a repeating alarm, firing every repeatTime ms after
		// triggerTime; any other value, null included, sets a single alarm. Both times are
		// wall-clock milliseconds, and RTC_WAKEUP wakes the device.
		if ("true".equals(message.isRepeatStr)) {
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, message.triggerTime, message.repeatTime, pi);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, message.triggerTime, pi);
		}
	}

	public void notfiyServiceHandler(Message msg) {
		// msg.obj must be JSON with tickerText, title, content and notifiID. A missing notifiID
		// reads as "", and Integer.parseInt then throws.
		String json = (String) msg.obj;
		MsgReceiver.showNotification(this, JsonHelper.getValueFromJson("tickerText", json),
				JsonHelper.getValueFromJson("title", json), JsonHelper.getValueFromJson("content", json),
				Integer.parseInt(JsonHelper.getValueFromJson("notifiID", json)));
	}

	/**
	 * Brings the home screen to the front; the game goes to the background and is not finished.
	 */
	public void onHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void exitGame() {
		// Closes only when the SDK reports CODE_DESTROY_SUCCESS; on any other code the game keeps
		// running. killProcess after finish ends the process, so no static field carries over into
		// the next start.
		QMGameSdk.getInstance().destroySDK(this, new IResponse<String>() {
			@Override
			public void onResponse(int code, String msg, String data) {
				if (code == QMCode.CODE_DESTROY_SUCCESS) {
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}

	public void restartGame() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	public void setPushInfo(Message msg) {
		// Only alias is read from the JSON; when it is absent, "" is passed on.
		MiPushClient.setAlias(this, JsonHelper.getValueFromJson("alias", (String) msg.obj), null);
	}

	public String getPushMessageInfo() {
		// Read from the current intent on each call, so setIntent changes the answer; "" when the
		// extra is absent.
		String message = getIntent().getStringExtra(PUSH_MESSAGE_KEY);
		return message == null ? "" : message;
	}

	public void startVideo(String videoName) {
		// Stops any playing video first, so at most one full-screen video view exists.
		stopVideo();
		videoView = new VideoView(this);
		videoView.setVideoPath(videoName);
		// When playback ends, the view removes itself just as stopVideo does.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopVideo();
			}
		});
		addContentView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.start();
	}

	public void stopVideo() {
		if (videoView != null) {
			// Detaching the view lets the game show again, and the null field makes a second stop
			// do nothing.
			videoView.stopPlayback();
			((ViewGroup) videoView.getParent()).removeView(videoView);
			videoView = null;
		}
	}
}
