/*
 * Receives the codes that AppJNIHelper posts and dispatches each one on this handler's thread.
 * Each code goes to an AppActivity method, an SDKHelper call or a helper for sharing, rating,
 * toasts or URLs. The static payload classes carry the arguments in msg.obj, and each case casts
 * obj to the type its sender used. The codes are fixed integers, and every sender must use the
 * same constant as the matching case here.
 */
package com.es.mengmobile.lota;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.es.mengmobile.lota.qmzs.R;
import com.es.mengmobile.lota.util.RateUtil;
import com.es.mengmobile.lota.util.ShareFileUtil;
import com.es.mengmobile.lota.util.ShareUtil;

public class MessageHandler extends Handler {
	private AppActivity mActivity;
	public static final int RATE_APP = 1030;
	public static final int UPDATE = 1033;
	public static final int PAYMENT_MSG = 1024;
	public static final int LOAD_WEB_MSG = 1026;
	public static final int REMOVE_WEB_MSG = 1025;
	public static final int NOTIFY_DELAY = 1032;
	public static final int ON_HOME = 1023;
	public static final int ACTIVITY_MSG_NOTIFY = 1027;
	public static final int OPEN_URL = 1028;
	public static final int SAMPLE_SHARE = 1029;
	public static final int SHOW_TOAST = 1031;
	public static final int EXIT_GAME = 1034;
	public static final int OPEN_LOGIN = 1036;
	public static final int OPEN_LOGOUT = 1037;
	public static final int RESTART_GAME = 1039;
	public static final int MORE_API = 9999;
	public static final int OPEN_ANTI_ADDICTION = 2014;
	public static final int SUBMIT_EXTENG_DATA_MSG = 2048;
	public static final int SET_PUSH_INFO_MSG = 2088;
	public static final int SHARE_SDK_INFO_MSG = 2099;

	/**
	 * The Handler constructor with no arguments binds to the Looper of the thread that creates
	 * this handler, so every case below runs on that thread.
	 */
	public MessageHandler(AppActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// An obj of another type than the case expects throws ClassCastException, and unknown
		// codes are ignored.
		switch (msg.what) {
		case UPDATE:
			UpdateMessage updateMessage = (UpdateMessage) msg.obj;
			mActivity.downloadApp(updateMessage);
			break;
		case PAYMENT_MSG:
			SDKHelper.getInstance().payment(msg);
			break;
		case REMOVE_WEB_MSG:
			mActivity.removeWebView();
			break;
		case LOAD_WEB_MSG:
			mActivity.loadWebView(msg);
			break;
		case NOTIFY_DELAY:
			// setNotificationWithTime is static on AppActivity and gets both the message, whose
			// obj is a NotificationMessage, and the activity.
			AppActivity.setNotificationWithTime(msg, mActivity);
			break;
		case ACTIVITY_MSG_NOTIFY:
			mActivity.notfiyServiceHandler(msg);
			break;
		case OPEN_URL:
			handleOpenUrl(msg);
			break;
		case SAMPLE_SHARE:
			ShareMessage message = (ShareMessage) msg.obj;
			    // The asset file is resolved through ShareFileUtil, and the result is passed
			    // together with filePath and text.
			    ShareUtil.share(mActivity, message.filePath,
					ShareFileUtil.getShareFileFromAsset(mActivity,
							message.assetFileName), message.text);
			break;
		case RATE_APP:
			RateMessage rateMessage = (RateMessage) msg.obj;
			RateUtil.Rate(mActivity, rateMessage.marketPkgName,rateMessage.marketActivityName, rateMessage.appID);
			break;
		case SHOW_TOAST:
			ToastMessage toastMessage = (ToastMessage) msg.obj;
			String text;
			// When isSavePicture is set, the screen_capture_hint resource is put in front of the
			// text.
			if(toastMessage.isSavePicture) {
					text = mActivity.getResources().getString(R.string.screen_capture_hint) + toastMessage.text;
			} else {
				text = toastMessage.text;
			}
			Toast toast = Toast.makeText(mActivity, text,
					Toast.LENGTH_SHORT);
			// Centred, then shifted 100 pixels along y.
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
			break;
		case ON_HOME:
			mActivity.onHome();
			break;
		case EXIT_GAME:
			mActivity.exitGame();
			break;
		case RESTART_GAME:
			mActivity.restartGame();
			break;
		case OPEN_LOGIN:
			SDKHelper.getInstance().openLogin();
			break;
		case OPEN_LOGOUT:
			SDKHelper.getInstance().openLogout();
			break;
		case MORE_API:
			SDKHelper.getInstance().moreApi(msg);
			break;
		case OPEN_ANTI_ADDICTION:
			// Expects a String in obj.
			SDKHelper.getInstance().openAntiAddictionQuery((String) msg.obj);
			break;
		case SUBMIT_EXTENG_DATA_MSG:
			SDKHelper.getInstance().submitExtendData(msg);
			break;
		case SET_PUSH_INFO_MSG:
			mActivity.setPushInfo(msg);
			break;
		case SHARE_SDK_INFO_MSG:
			SDKHelper.getInstance().showShare(msg);
			break;
		default:
			break;
		}
	}

	private void handleOpenUrl(Message msg) {
		String str = (String) msg.obj;
		// A null obj makes Uri.parse throw, and when no app handles the intent, startActivity
		// throws ActivityNotFoundException.
		Uri uri = Uri.parse(str);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mActivity.startActivity(it);
	}

	/**
	 * Mirrors one stored notification record: triggerTime is the current time plus the delay, and
	 * preferencesID is the record's storage key as an int.
	 */
	public static class NotificationMessage {
		public String tickerText;

		public int soundID;

		public String title;

		public String content;

		public long triggerTime;

		public long repeatTime;

		public int notifiID;

		public String isRepeatStr;

		public int preferencesID;

		public NotificationMessage(String tickerText, int soundID,
								   String title, String content, long triggerTime, long repeatTime,
								   int notifiID, String isRepeatStr, int preferencesID) {
			this.tickerText = tickerText;
			this.soundID = soundID;
			this.title = title;
			this.content = content;
			this.triggerTime = triggerTime;
			this.repeatTime = repeatTime;
			this.notifiID = notifiID;
			this.isRepeatStr = isRepeatStr;
			this.preferencesID = preferencesID;
		}

	}

	public static class ShareMessage {
		public String filePath, assetFileName, text;

		public ShareMessage(String filePath, String assetFileName, String text) {
			this.filePath = filePath;
			this.assetFileName = assetFileName;
			this.text = text;
		}
	}

	/**
	 * The text is shown as given unless isSavePicture calls for the hint prefix.
	 */
	public static class ToastMessage{
		public boolean isSavePicture; 
		public String text;
		
		public ToastMessage(String text, boolean isSavePicture) {
			this.isSavePicture = isSavePicture;
			this.text = text;
		}
	}
	
	public static class UpdateMessage{
		public String url;
		public String apkName;
		public String md5;
		
		public UpdateMessage(String apkName, String url, String md5) {
			this.url = url;
			this.apkName = apkName;
			this.md5 = md5;
		}
	}
	
	public static class RateMessage{
		public String marketPkgName;
		public String marketActivityName;
		public String appID;
		
		public RateMessage(String marketPkgName, String marketActivityName, String appID) {
			this.marketPkgName = marketPkgName;
			this.marketActivityName = marketActivityName;
			this.appID = appID;
		}
	}
	
	/**
	 * heigth holds the height argument, and all four floats travel unchanged in the Message to
	 * loadWebView.
	 */
	public static class WebViewMessage{
		public String url;
		public float  x, y, width, heigth;
		
		public WebViewMessage(String webUrl, float x, float y,
				float width, float height) {
			this.url = webUrl;
			this.x = x;
			this.y = y;
			this.width = width;
			this.heigth = height;
		}
		
	}
}
