/*
 * Connects the game SDK, TalkingData analytics and ShareSDK sharing to the Lua side of the game.
 * Login, account switch and payment go to the SDK. Their asynchronous callbacks fill the shared
 * static info map and then call back into Lua through callLuaFunctionWithString with an event name
 * such as "LoginDataRefesh" or "OnSuccess". Lua then pulls the results back through getLoginInfo
 * or getUUID. getInstance must run first because it creates the maps, and init must run before
 * login or pay. Requests arrive as Message objects whose obj is a JSON string, read one field at a
 * time through JsonHelper.
 */
package com.es.mengmobile.lota;

import android.os.Message;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSON;
import com.es.mengmobile.lota.util.JsonHelper;
import com.galvirix.sdk.QMCode;
import com.galvirix.sdk.QMGameSdk;
import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.info.GameBill;
import com.galvirix.sdk.info.GameParam;
import com.galvirix.sdk.info.OrderInfo;
import com.galvirix.sdk.info.UserInfo;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

public class SDKHelper {
	private static SDKHelper sdkHelper = null;

	/**
	 * Login result that getLoginInfo serializes: login status, uid, platform, token and userName,
	 * plus memo_info under "param". openLogin clears it each time it starts.
	 */
	private static HashMap<Object, Object> info = null;
	/**
	 * Holds the extra fields, package name and push app id. The same map object is stored inside
	 * info, so it is serialized nested under "param".
	 */
	private static HashMap<Object, Object> memo_info = null;
	/**
	 * Account id of the last successful login or account switch. It is empty until then and is
	 * reset by openLogin.
	 */
	private static String UUID = "";

	protected static boolean doSdkAntiAddiction = false;

	/**
	 * Creates the instance and both maps on the first call only. Later calls return the same
	 * object and keep any login data already stored. info and memo_info stay null until this runs,
	 * so every other method depends on it.
	 */
	public static SDKHelper getInstance() {
		if (sdkHelper == null) {
			sdkHelper = new SDKHelper();
			info = new HashMap<Object, Object>();
			memo_info = new HashMap<Object, Object>();
			UUID = "";
		}
		return sdkHelper;
	}

	/**
	 * Initializes the SDK with orientation set to false and with account switching and logout
	 * allowed. It then registers a listener for account changes made from the SDK's own interface.
	 */
	public void init() {
		final GameParam gameParam = new GameParam();
		gameParam.setOrientation(false);
		gameParam.setAllowSwitchAccount(true);
		gameParam.setAllowLoginOut(true);
		QMGameSdk.getInstance().init(AppActivity.instance, gameParam,
				new IResponse<String>() {
					@Override
					public void onResponse(int code, String s, String data) {
						System.out.println("code:" + code + "  msg:" + s
								+ "   data:" + data);
						// retry the init alone, a few seconds later, until the SDK reports success
						if (code != QMCode.CODE_INIT_SUCCESS) {
							// this is the anonymous callback itself, passed again so that a failed
							// retry schedules another one. There is no limit, so a lasting failure
							// keeps retrying every 3000 ms on the activity's handler.
							final IResponse<String> retry = this;
							AppActivity.messageHandler.postDelayed(new Runnable() {
								public void run() {
									QMGameSdk.getInstance().init(AppActivity.instance, gameParam, retry);
								}
							}, 3000);
						}
					}
				});

		// Login and logout started outside openLogin and openLogout both put the same "logout"
		// entry and notify Lua. Neither branch touches uid, token or UUID.
		QMGameSdk.getInstance().setUserChangeResponse(
				new IResponse<UserInfo>() {
					@Override
					public void onResponse(int code, String s, UserInfo data) {
						System.out.println("msg:" + s);
						switch (code) {
						case QMCode.CODE_LOGIN_SUCCESS:
							if (data != null) {
								info.put("logout", "success");
								AppActivity.instance.callLuaFunctionWithString(3001,
										"LoginDataRefesh");
							}
							break;
						case QMCode.CODE_LOGOUT_SUCCESS:
							info.put("logout", "success");
							AppActivity.instance.callLuaFunctionWithString(3001,
									"LoginDataRefesh");
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Clears all earlier login data first, so a read made while login is pending shows neither
	 * success nor failure. The SDK login is called on the UI thread. Its callback fills info and
	 * sends LoginDataRefesh to Lua on both success and failure.
	 */
	public void openLogin() {
		info.clear();
		memo_info.clear();
		SDKHelper.UUID = "";
		AppActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				QMGameSdk.getInstance().login(new IResponse<UserInfo>() {
					@Override
					public void onResponse(int code, String s, UserInfo data) {
						System.out.println("msg:" + s);
						if (code == QMCode.CODE_LOGIN_SUCCESS && data != null) {
							// Resumes the activity and refocuses the GL view before Lua is told
							// the result; the failure branch does the same.
							resumeActivity();

							SDKHelper.UUID = data.getAccountId();
							info.put("login", "success");
							info.put("uid", SDKHelper.UUID);
							info.put("platform", "from_qmzs");
							info.put("token", data.getsId());
							info.put("userName", data.getNickName());

							String packageName = AppActivity.instance.getPackageName();
							memo_info.put("packageName", packageName);
							memo_info.put("pushAppId", "YOUR_PUSH_APP_ID");
							// memo_info is stored by reference, so getLoginInfo serializes it
							// nested, e.g. "param":{"packageName":...,"pushAppId":...}.
							info.put("param", memo_info);

							AppActivity.instance.callLuaFunctionWithString(3001,
									"LoginDataRefesh");
						} else {
							resumeActivity();
							// Because openLogin cleared the maps, a failed login leaves only
							// "login":"failure" with no uid or token.
							info.put("login", "failure");
							AppActivity.instance.callLuaFunctionWithString(3001,
									"LoginDataRefesh");
						}
					}
				});
			}
		});

	}

	/**
	 * Calls onResume on the activity directly and gives input focus back to the GL surface view.
	 */
	private void resumeActivity() {
		AppActivity.instance.onResume();
		AppActivity.instance.mGLSurfaceView.requestFocus();
	}

	/**
	 * Asks the SDK to switch account and handles the result the same way as openLogin. It does not
	 * clear info, memo_info or UUID first, so after a failed switch the previous uid and token
	 * stay next to "login":"failure". Unlike openLogin, the SDK call is not posted to the UI
	 * thread here.
	 */
	public void openLogout() {
		QMGameSdk.getInstance().switchAccount(new IResponse<UserInfo>() {
			@Override
			public void onResponse(int code, String s, UserInfo data) {
				System.out.println("msg:" + s);
				if (code == QMCode.CODE_LOGIN_SUCCESS && data != null) {
					resumeActivity();

					SDKHelper.UUID = data.getAccountId();
					info.put("login", "success");
					info.put("uid", SDKHelper.UUID);
					info.put("platform", "from_qmzs");
					info.put("token", data.getsId());
					info.put("userName", data.getNickName());

					String packageName = AppActivity.instance.getPackageName();
					memo_info.put("packageName", packageName);
					memo_info.put("pushAppId", "YOUR_PUSH_APP_ID");
					info.put("param", memo_info);

					AppActivity.instance.callLuaFunctionWithString(3001,
							"LoginDataRefesh");
				} else {
					resumeActivity();
					info.put("login", "failure");
					AppActivity.instance.callLuaFunctionWithString(3001,
							"LoginDataRefesh");
				}
			}
		});
	}

	/**
	 * Adds a fixed appId to info, which changes the map, and then serializes the whole map with
	 * fastjson. Called before any login, the result holds only the appId entry.
	 */
	public String getLoginInfo() {
		info.put("appId", 1280267329);
		return JSON.toJSONString(info);
	}

	/**
	 * Reads proName, memo, price, orderId and param from the JSON in msg.obj. proDes is read from
	 * the param string, which is itself JSON. All of this runs on the UI thread. The pay result
	 * reaches Lua as OnSuccess, as OnGiveUp for a cancel, or as OnFailure for any other code.
	 */
	public void payment(final Message msg) {

		AppActivity.instance.runOnUiThread(new Runnable() {
			public void run() {
				String infoJson = (String) msg.obj;
				String proName = JsonHelper.getValueFromJson("proName",
						infoJson);
				String memo = JsonHelper.getValueFromJson("memo",
						infoJson);
				String price = JsonHelper.getValueFromJson("price",
						infoJson);
				String orderId = JsonHelper.getValueFromJson("orderId",
						infoJson);
				String param = JsonHelper.getValueFromJson("param",
						infoJson);

				String proDes = JsonHelper.getValueFromJson("proDes",
						param);
				// price is parsed as a double, so "6" becomes 6.0. A price that is not a number
				// throws on the UI thread, and pay is never called.
				double price_double = Double.parseDouble(price);

				// The last argument is a fixed server callback address passed to the SDK with the
				// bill.
				GameBill gameBill = new GameBill(orderId,price_double,proName,proDes,memo,"http://pay.example/app_pay/callback.aspx");
				QMGameSdk.getInstance().pay(gameBill, new IResponse<OrderInfo>() {
					@Override
					public void onResponse(int code, String msg, OrderInfo data) {
						if (code == QMCode.CODE_PAY_SUCCESS) {
							AppActivity.instance.callLuaFunctionWithString(3001,	"OnSuccess");
						} else if (code == QMCode.CODE_PAY_CANCEL) {
							AppActivity.instance.callLuaFunctionWithString(3001,	"OnGiveUp");
						} else {
							AppActivity.instance.callLuaFunctionWithString(3001,	"OnFailure");
						}
					}
				});

			}
		});
	}

	/**
	 * Returns the account id from the last successful login or switch, or an empty string before
	 * one has happened.
	 */
	public String getUUID() {
		return UUID;
	}

	public void moreApi(Message message) {

	}

	/**
	 * Sends a TalkingData record chosen by the submitType field; unknown types do nothing. Any
	 * parse or SDK exception is caught and printed, so it never reaches the caller.
	 */
	public void submitExtendData(Message msg) {
		try {
			// This local String hides the static info map for the rest of the method.
			String info = (String) msg.obj;
			String submitType = JsonHelper.getValueFromJson("submitType", info);
			System.err.println("info==========" + info);
			if ("Account".equals(submitType)) {
				String acAccount = JsonHelper.getValueFromJson("acAccount",
						info);
				String playerID = acAccount;
				String playerName = JsonHelper
						.getValueFromJson("roleName", info);
				String playerLevel = JsonHelper.getValueFromJson("roleLevel",
						info);
				String server = JsonHelper.getValueFromJson("zoneId", info);
				// roleLevel must be an integer string: "12" gives 12, while "12.5" throws and the
				// account is not updated.
				int level = Integer.parseInt(playerLevel);

				 // The account id is the acAccount value. Type, gender and an age of 18 are fixed;
				 // only name, level and server come from the JSON.
				 TDGAAccount account_player = TDGAAccount.setAccount(playerID);
			        if (account_player != null) {
			            account_player.setAccountType(TDGAAccount.AccountType.TYPE1);

			            account_player.setAccountName(playerName);

			            account_player.setLevel(level);

			            account_player.setGender(TDGAAccount.Gender.UNKNOW);

			            account_player.setAge(18);

			            account_player.setGameServer(server);
			        }

			} else if ("PayRequest".equals(submitType)) {
				String transactionID = JsonHelper.getValueFromJson("orderId",
						info);
				String iapId = JsonHelper.getValueFromJson("iapId", info);
				String currencyAmount = JsonHelper.getValueFromJson(
						"currencyAmount", info);
				String currencyType = JsonHelper.getValueFromJson(
						"currencyType", info);
				String virtualCurrencyAmount = JsonHelper.getValueFromJson(
						"virtualCurrencyAmount", info);
				// Both amounts are parsed as doubles, so "6" and "60" become 6.0 and 60.0. A bad
				// value throws before onChargeRequest is reached.
				double val_currencyAmount = Double.parseDouble(currencyAmount);
				double val_virtualCurrencyAmount = Double
						.parseDouble(virtualCurrencyAmount);

				TDGAVirtualCurrency.onChargeRequest(transactionID, iapId, val_currencyAmount, currencyType, val_virtualCurrencyAmount, "全民助手  SDK");
			} else if ("PayConfirm".equals(submitType)) {
				String orderID = JsonHelper.getValueFromJson("orderId", info);
				// Reports success for the charge started under PayRequest with the same orderId.
				TDGAVirtualCurrency.onChargeSuccess(orderID);
			} else if ("Purchase".equals(submitType)) {
				String itemName = JsonHelper.getValueFromJson("item", info);
				String itemNumber = JsonHelper.getValueFromJson(
						"itemNumber", info);
				String itemPrice = JsonHelper.getValueFromJson("itemPrice",
						info);

				double val_itemPrice = Double.parseDouble(itemPrice);
				// itemNumber must parse as an int; a decimal throws and nothing is recorded.
				int val_itemNumber = Integer.parseInt(itemNumber);

				TDGAItem.onPurchase(itemName, val_itemNumber, val_itemPrice);
			} else if ("Use".equals(submitType)) {
				String itemName = JsonHelper.getValueFromJson("item", info);
				// The item count is read from itemNumber into a variable named currencyAmount.
				String currencyAmount = JsonHelper.getValueFromJson(
						"itemNumber", info);
				int val_currencyAmount = Integer.parseInt(currencyAmount);

				TDGAItem.onUse(itemName, val_currencyAmount);
			} else if ("Reward".equals(submitType)) {
				String virtualCurrencyAmount = JsonHelper.getValueFromJson(
						"virtualCurrencyAmount", info);
				String reason = JsonHelper.getValueFromJson("rewardReason",
						info);

				double val_virtualCurrencyAmount = Double
						.parseDouble(virtualCurrencyAmount);

				TDGAVirtualCurrency.onReward(val_virtualCurrencyAmount, reason);
			} else if ("MissionOnBegin".equals(submitType)) {
				String missionId = JsonHelper.getValueFromJson("missionId", info);

				TDGAMission.onBegin(missionId);
			} else if ("MissionOnCompleted".equals(submitType)) {
				String missionId = JsonHelper.getValueFromJson("missionId", info);

				TDGAMission.onCompleted(missionId);
			} else if ("MissionOnFailed".equals(submitType)) {
				String missionId = JsonHelper.getValueFromJson("missionId", info);
				String missionFailCause = JsonHelper.getValueFromJson("missionFailedCause", info);

				TDGAMission.onFailed(missionId, missionFailCause);

			} else if ("Other".equals(submitType)) {
				String strEnventId = JsonHelper.getValueFromJson("eventId",
						info);
				// The whole input JSON, including submitType and eventId, becomes the event's
				// attribute map.
				Map<String, Object> eventData = JsonHelper
						.parseJSON2Map(info);
				if (eventData != null) {
					TalkingDataGA.onEvent(strEnventId, eventData);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Reads the share fields from the JSON in msg.obj and opens the one-click share dialog over
	 * the activity.
	 */
	public void showShare(Message msg){
		String shareInfo = (String) msg.obj;
		String title = JsonHelper.getValueFromJson("title",	shareInfo);
		String titleurl = JsonHelper.getValueFromJson("titleurl",shareInfo);
		String text = JsonHelper.getValueFromJson("text",shareInfo);
		String picpath = JsonHelper.getValueFromJson("picpath",shareInfo);
		String picurl = JsonHelper.getValueFromJson("picurl",shareInfo);
		String url = JsonHelper.getValueFromJson("url",shareInfo);
		String comment = JsonHelper.getValueFromJson("comment",shareInfo);
		String siteurl = JsonHelper.getValueFromJson("siteurl",shareInfo);
		String site = JsonHelper.getValueFromJson("site",shareInfo);

		 OnekeyShare oks = new OnekeyShare();
		 // Turns off single sign-on through installed client apps during authorization.
		 oks.disableSSOWhenAuthorize();

		 oks.setTitle(title);
		 oks.setTitleUrl(titleurl);
		 oks.setText(text);

		 // prefer a remote image, fall back to a local file
		 if(!"".equals(picurl)){
			 oks.setImageUrl(picurl);
		 }else{
			 oks.setImagePath(picpath);
		 }

		// A link is set only when url is not empty. Comment, site and siteUrl are set even when
		// they are empty.
		if(!"".equals(url)){
			 oks.setUrl(url);
		}
		oks.setComment(comment);
		oks.setSite(site);
		oks.setSiteUrl(siteurl);

		 oks.show(AppActivity.instance);
	}


	public void openAntiAddictionQuery(final String sdkUserID) {


	}

}
