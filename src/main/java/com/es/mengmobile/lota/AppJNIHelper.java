/*
 * Gathers static entry points that hand game requests to the Android side. Most of them wrap their
 * arguments in a Message, often inside a payload class from MessageHandler, and post it to
 * AppActivity.messageHandler. The work then runs later on that handler's Looper thread, and the
 * call returns at once. Getters instead read static fields of AppActivity or query system services
 * synchronously on the caller's thread. Notification scheduling keeps numbered records in
 * SharedPreferences, which other methods here clear. Most methods need AppActivity.instance or
 * AppActivity.messageHandler to be set before the call, or they throw NullPointerException.
 */
package com.es.mengmobile.lota;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.es.mengmobile.lota.util.SoundUtil;

public class AppJNIHelper {

	/**
	 * Lua 调用接口
	 */

	/**
	 * 游戏更新
	 */
	public static void downloadAppJNI(String apkName, String url, String md5) {
		// UpdateMessage carries apkName, url and md5 to AppActivity.downloadApp, which
		// MessageHandler calls for UPDATE.
		Message message = new Message();
		message.what = MessageHandler.UPDATE;
		message.obj = new MessageHandler.UpdateMessage(apkName, url, md5);
		AppActivity.messageHandler.sendMessage(message);
	}

	/**
	 * 返回截图文件路径
	 * 
	 * @return
	 */
	public static String getPicturePath() {
		// Reads the static field directly, with no message posted, so it returns whatever
		// AppActivity holds at the moment of the call.
		return AppActivity.shotPicturePath;
	}

	/**
	 * 退出游戏
	 */
	public static void exitGameJNI() {
		// obtainMessage takes a pooled Message, and the EXIT_GAME case then calls
		// AppActivity.exitGame on the handler thread.
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.EXIT_GAME));
	}

	/**
	 * 重启游戏
	 */
	public static void restartGameJNI() {
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.RESTART_GAME));
		System.err.println("restartGameJNI");
	}

	/**
	 * 初始化通知
	 */
	public static void initNotificationJNI(boolean visible) {
		SharedPreferences prefs = AppActivity.instance.getSharedPreferences(
				AppActivity.NotificationStateFileName, Context.MODE_PRIVATE);
		// The flag goes into the state file, which is separate from the records file written by
		// setNotificationWithTimeJNI; commit writes it before returning.
		prefs.edit().putBoolean(AppActivity.NOTIFICATION_VISIBLE_KEY, visible)
				.commit();
	}

	/**
	 * 清除所有通知
	 */
	public static void cleanNotificationInfoJNI() {
		SharedPreferences infoPrefs = AppActivity.instance
				.getSharedPreferences(
						AppActivity.NotificationInfoFileName,
						Context.MODE_PRIVATE);
		// Clearing the records file also drops NOTIFICATION_MAX_KEY, so the next scheduled
		// notification is stored under key "1" again. Only preference data is cleared here;
		// removing a pending alarm goes through cancelNotifiByIDJNI.
		infoPrefs.edit().clear().commit();
		SharedPreferences statePprefs = AppActivity.instance
				.getSharedPreferences(AppActivity.NotificationStateFileName,
						Context.MODE_PRIVATE);
		statePprefs.edit().clear().commit();
	}

	/**
	 * 延时通知
	 */
	public static void setNotificationWithTimeJNI(String tickerText,
			String soundIDStr, String title, String content,
			String timeArrayStr, int notifiID, boolean isRepeat) {
		// Stores one record per notifiID and queues NOTIFY_DELAY. timeArrayStr must hold at least
		// three '#'-separated longs: current time, delay and repeat interval. Fewer fields throw
		// ArrayIndexOutOfBoundsException and non-numbers throw NumberFormatException, before
		// anything is written.
		SharedPreferences prefs = AppActivity.instance.getSharedPreferences(
				AppActivity.NotificationInfoFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int maxID = prefs.getInt(AppActivity.NOTIFICATION_MAX_KEY, 0);

		String[] timeArray = timeArrayStr.split("#");
		long currentTime = Long.parseLong(timeArray[0]);
		long delayTime = Long.parseLong(timeArray[1]);
		long repeatTime = Long.parseLong(timeArray[2]);
		// Example: "1000#500#60000" gives startTime 1500 and repeatTime 60000.
		long startTime = currentTime + delayTime;
		String isRepeatStr = "false";

		if (isRepeat) {
			isRepeatStr = "true";
		}

		// Keys "1" to maxID are scanned for a record with the same notifiID, so rescheduling an id
		// overwrites its record instead of adding one. Missing keys and records with fewer than
		// nine fields are skipped.
		boolean needAdd = true;
		String saveKey = String.valueOf(maxID + 1);
		for (int i = 1; i <= maxID; i++) {
			String tempKey = String.valueOf(i);
			String tempValue = prefs.getString(tempKey, "");
			if (!tempValue.equals("")) {

				String[] sArray = tempValue.split("#");
				if (sArray.length >= 9) {
					// 已存在相同通知ID时沿用其存储键; read from the end, since text may hold '#'
					int tempNotifiID = Integer.parseInt(sArray[sArray.length - 3]);
					String preferencesIDStr = sArray[sArray.length - 1];
					if (tempNotifiID == notifiID) {
						needAdd = false;
						saveKey = preferencesIDStr;
						break;
					}

				}
			}

		}

		// For a new id, maxID 3 becomes 4 and the record goes under key "4". The counter is put
		// into the same editor, so both land in the one commit below.
		if (needAdd) {
			maxID += 1;
			editor.putInt(AppActivity.NOTIFICATION_MAX_KEY, maxID);
			saveKey = String.valueOf(maxID);
		}

		int soundID = SoundUtil.getSoundIDbyStr(soundIDStr);
		// Record layout is nine '#'-separated fields: ticker, sound id, title, content, start
		// time, repeat time, notifiID, "true"/"false", storage key. The loop above reads notifiID
		// and the key from the end, as text containing '#' moves the fields in front.
		String value = tickerText + '#' + soundID + '#' + title + '#' + content
				+ '#' + startTime + '#' + repeatTime + '#' + notifiID + '#'
				+ isRepeatStr + '#' + saveKey;
		editor.putString(saveKey, value);
		Message message = new Message();
		message.what = MessageHandler.NOTIFY_DELAY;
		// saveKey is a decimal counter value, e.g. "4", which NotificationMessage carries as
		// preferencesID 4.
		message.obj = new MessageHandler.NotificationMessage(tickerText, soundID, title,
				content, startTime, repeatTime, notifiID, isRepeatStr,
				Integer.parseInt(saveKey));
		AppActivity.messageHandler.sendMessage(message);
		editor.commit();

	}

	/**
	 * 传入ID 取消通知
	 */
	public static void cancelNotifiByIDJNI(int notifiID) {
		// Builds a broadcast PendingIntent for MsgReceiver with this action and request code
		// notifiID. AlarmManager.cancel removes only alarms whose PendingIntent matches it and
		// does nothing when none match. The stored record is left in place.
		Intent intent = new Intent(AppActivity.instance, MsgReceiver.class);
		intent.setAction("org.cocos2dx.lua.MsgReceiver");
		PendingIntent pi = PendingIntent.getBroadcast(AppActivity.instance,
				notifiID, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager alarmManager = (AlarmManager) AppActivity.instance
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
	}

	/**
	 * 本地通知
	 */
	public static void notfiyJNI(String json) {

		// The json string is passed unparsed, as msg.obj, to AppActivity.notfiyServiceHandler.
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.ACTIVITY_MSG_NOTIFY, json));
	}

	/**
	 * 外部浏览器
	 */
	public static void openUrlJNI(String url) {
		// handleOpenUrl turns the string into an ACTION_VIEW intent on the handler thread.
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.OPEN_URL, url));
	}

	/**
	 * 分享
	 */
	public static void sampleShareJNI(String filePath, String assetFileName,
			String text) {
		Message message = new Message();
		message.what = MessageHandler.SAMPLE_SHARE;
		// The handler resolves assetFileName through ShareFileUtil before calling ShareUtil.share
		// with filePath and text.
		message.obj = new MessageHandler.ShareMessage(filePath, assetFileName, text);
		AppActivity.messageHandler.sendMessage(message);
	}

	/**
	 * 稍后评价
	 */
	public static void rateAppJNI(String marketPkgName,
			String marketActivityName, String appID) {
		Message message = new Message();
		message.what = MessageHandler.RATE_APP;
		message.obj = new MessageHandler.RateMessage(marketPkgName, marketActivityName, appID);
		AppActivity.messageHandler.sendMessage(message);
	}

	/**
	 * Activity 提示
	 */
	public static void showToastJNI(String text, boolean isScreenShort) {
		Message message = new Message();
		message.what = MessageHandler.SHOW_TOAST;
		// isScreenShort becomes ToastMessage.isSavePicture; when it is true, the handler puts the
		// screen_capture_hint string in front of the text.
		message.obj = new MessageHandler.ToastMessage(text, isScreenShort);
		AppActivity.messageHandler.sendMessage(message);
	}

	/**
	 * 用于显示Web
	 */
	public static void loadWebViewJNI(String webUrl, float x, float y,
			float width, float heigth) {
		Message message = new Message();
		message.what = MessageHandler.LOAD_WEB_MSG;
		message.obj = new MessageHandler.WebViewMessage(webUrl, x, y, width, heigth);
		AppActivity.messageHandler.sendMessage(message);
	}

	/**
	 * 用于删除Web
	 */
	public static void removeWebViewJNI() {
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.REMOVE_WEB_MSG));

	}

	/**
	 * 用于返回有效界面宽度
	 */
	public static int getVisibleViewW() {
		// Static fields filled by AppActivity, read directly on the caller's thread.
		return AppActivity.visibleViewW;
	}

	/**
	 * 用于返回有效界面高度
	 */
	public static int getVisibleViewH() {

		return AppActivity.visibleViewH;
	}

	/**
	 * 用于返回屏幕分辨
	 */
	public static String getResolution() {
		return AppActivity.screenResolution;
	}

	/**
	 * 用于返回运营商ID
	 */
	public static String getISPID() {

		TelephonyManager tm = (TelephonyManager) AppActivity.instance
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Any SIM state other than ready, and any exception from the telephony calls (including a
		// null manager), leaves "UNKNOWN".
		String result = "UNKNOWN";

		try {
			int simState = tm.getSimState();
			switch (simState) {
			case TelephonyManager.SIM_STATE_READY:
				result = tm.getSimOperatorName();
				break;
			default:
				result = "UNKNOWN";
				break;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * null = 0, Wifi = 1, 2 = 2G, 3 = 3G, 4 = 4G;
	 */
	public static int getNetWokType() {

		// The starting value 2 survives only the IDEN case, which assigns nothing. Wi-Fi returns 1
		// before telephony is consulted.
		int result = 2;

		if (isWifi(AppActivity.instance)) {
			result = 1;
		} else {
			TelephonyManager tm = (TelephonyManager) AppActivity.instance
					.getSystemService(Context.TELEPHONY_SERVICE);

			int simState = 0;

			try {
				simState = tm.getNetworkType();
			} catch (Exception e) {
				// An exception maps to 0, the value of NETWORK_TYPE_UNKNOWN, so it falls into the
				// first case below.
				simState = 0;
			}
			// GPRS, EDGE, CDMA and 1xRTT give 2; the UMTS, HSPA and EVDO families and EHRPD give
			// 3; LTE gives 4. Unlisted types give 0, while HSPAP, for example, gives 3.
			switch (simState) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				result = 0;
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				result = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				result = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				result = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result = 3;
				break;

			case TelephonyManager.NETWORK_TYPE_HSPAP:
				result = 3;
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:

				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				result = 4;
				break;
			default:
				result = 0;
				break;
			}
		}
		return result;
	}

	/**
	 * 用于返回UUID2
	 */
	public static String getUUID2() {
		TelephonyManager tm = (TelephonyManager) AppActivity.instance
				.getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = tm.getDeviceId();
		// The current millisecond time is appended, so two calls never return the same string.
		// When the device id is null or "", subscriber id, line number and time are joined with
		// '_', e.g. "id_num_1500".
		long now = System.currentTimeMillis();
		if (uuid == null || "".equals(uuid)) {
			String id = tm.getSubscriberId();
			String num = tm.getLine1Number();
			uuid = id + "_" + num + "_" + now;
		} else {
			uuid += now;
		}
		return uuid;
	}

	/**
	 * 用于返回设备信息
	 */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER; // 系统硬件制造商
		String device = Build.DEVICE; // 设备名
		String model = Build.MODEL; // 手机型号
		// Example: values "Maker", "dev" and "M1" give "Maker~dev~M1".
		return manufacturer + "~" + device + "~" + model;
	}

	/**
	 * 用于返回安卓版本
	 */
	public static String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * 判读WIFI 网络
	 */

	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = null;
		boolean usedWifi = false;

		try {
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {

			activeNetInfo = null;
		}

		// Only an active network of TYPE_WIFI counts; no active network, or an exception from the
		// query, gives false.
		if (activeNetInfo != null
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {

			usedWifi = true;

		} else {
			usedWifi = false;

		}

		return usedWifi;
	}

	/*
	 * 支付接口
	 */
	public static void paymentJNI(String payInfo) {

		Message message = new Message();
		message.what = MessageHandler.PAYMENT_MSG;
		// SDKHelper.payment receives the whole Message with payInfo as obj.
		message.obj = payInfo;
		AppActivity.messageHandler.sendMessage(message);
	}

	/**
	 * 暂停视频播放
	 */
	public static void pauseVideoJNI() {
	}

	/**
	 * 继续视频播放
	 */
	public static void resumeVideoJNI() {
	}

	/**
	 * 停止视频播放
	 */
	public static void stopVideoJNI() {
		// runOnUiThread makes stopVideo run on the main thread, and it runs at once if the caller
		// is already there.
		AppActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AppActivity.instance.stopVideo();

			}
		});

	}

	/**
	 * 播放视频
	 */

	public static void playVideoJNI(final String videoName) {
		System.err.println("playVideoplayVideoplayVideoplayVideo===" + videoName);
		// videoName is final so the Runnable can capture it; startVideo runs on the UI thread,
		// like stopVideo.
		AppActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AppActivity.instance.startVideo(videoName);

			}
		});
	}

	public static void openLogin() {
		// Login and logout are queued to SDKHelper, and no result comes back through these calls.
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.OPEN_LOGIN));
	}

	public static void openLogOut() {
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.OPEN_LOGOUT));
	}

	public static String moreApi(String info) {
		// Returns "" at once, and nothing SDKHelper.moreApi does later affects this return value.
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.MORE_API));

		return "";
	}

	public static String getLoginInfo() {
		// Synchronous call into the SDKHelper singleton on the caller's thread, unlike the queued
		// login and logout.
		return SDKHelper.getInstance().getLoginInfo();
	}

	public static void onHomeJNI() {
		AppActivity.messageHandler.sendMessage(AppActivity.messageHandler
				.obtainMessage(MessageHandler.ON_HOME));
	}

	public static void cleanPreferencesXMLJNI(String name) {
		// Clears any preferences file by name, the notification files included, and commit applies
		// the change before returning.
		SharedPreferences settings = AppActivity.instance.getSharedPreferences(
				name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static void openAntiAddiction() {
		// Only sets a static flag on SDKHelper; no message is posted, so OPEN_ANTI_ADDICTION is
		// not sent from here.
		SDKHelper.doSdkAntiAddiction = true;
	}

	/**
	 * 用于获取电话号码
	 */
	public static String getPhoneNum() {
		// Returns "UNKNOW" when the line number is null or blank, or when the lookup throws.
		String returnTel = "";
		try {
			TelephonyManager mTelephonyMgr;

			mTelephonyMgr = (TelephonyManager) AppActivity.instance
					.getSystemService(Context.TELEPHONY_SERVICE);

			returnTel = mTelephonyMgr.getLine1Number();

			if (returnTel == null || returnTel.trim().equals("")) {
				returnTel = "UNKNOW";
			}
		} catch (Exception e) {
			returnTel = "UNKNOW";
		}

		return returnTel;
	}

	public static void submitExtendDataJNI(String info) {
		Message message = new Message();
		message.what = MessageHandler.SUBMIT_EXTENG_DATA_MSG;
		message.obj = info;
		AppActivity.messageHandler.sendMessage(message);
	}

	public static void setPushInfo(String info) {
		Message message = new Message();
		message.what = MessageHandler.SET_PUSH_INFO_MSG;
		message.obj = info;
		AppActivity.messageHandler.sendMessage(message);
	}

	public static String getPushMessageInfo() {
		// Synchronous, unlike setPushInfo, which is queued.
		return AppActivity.instance.getPushMessageInfo();
	}
	
	public static void shareSDKJNI(String info){
		Message message = new Message();
		message.what = MessageHandler.SHARE_SDK_INFO_MSG;
		message.obj = info;
		AppActivity.messageHandler.sendMessage(message);
	}

}
