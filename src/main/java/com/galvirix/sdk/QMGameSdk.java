package com.galvirix.sdk;

import android.app.Activity;
import android.content.Context;

import com.galvirix.sdk.bridge.SdkBridge;
import com.galvirix.sdk.iface.IResponse;
import com.galvirix.sdk.iface.IScreenShot;
import com.galvirix.sdk.info.GameBill;
import com.galvirix.sdk.info.GameParam;
import com.galvirix.sdk.info.OrderInfo;
import com.galvirix.sdk.info.UserInfo;

/**
 * Public entry point. Every method forwards to the single SdkBridge instance, so this object holds
 * no state of its own.
 */
public class QMGameSdk {

	private static QMGameSdk instance;
	
	private QMGameSdk(){
		// 暂无实现
	}
	
	/**
	 * 获取渠道SDK的唯一实例对象
	 */
	public static QMGameSdk getInstance() {
		// Created lazily on the first call. The null check has no locking.
		if (instance == null) {
			instance = new QMGameSdk();
		}
		return instance;
	}
	
	/**
	 * 初始化插件
	 * @param act
	 */
	public void initPlugin(Context act) {
		// Accepts any Context, unlike the lifecycle calls below, which take an Activity.
		SdkBridge.getInstance().initPlugin(act);
	}
	
	/**
	 * 设置SDK配置参数
	 * @param action  渠道号
	 * @param auth  授权码
	 * @param detailUrl 渠道SDK地址
	 * @param switchAccount 帐号切换界面开关
	 * @param pay  支付开关
	 * @param debug 调试模式
	 */
	public void setSdkParams(String action, String auth, String detailUrl, String switchAccount, String pay, String debug) {
		// The switches and debug flag are passed as strings, unchanged, to the bridge.
		SdkBridge.getInstance().setSdkParams(action, auth, detailUrl, switchAccount, pay, debug);
	}
	
	/**
	 * 进入应用界面时调用(放在onResume方法中)
	 * @param act
	 */
	public void onResume(Activity act) {
		SdkBridge.getInstance().onResume(act);
	}
	
	/**
	 * 界面交互之外操作时调用(放在onPause方法中)
	 * @param act
	 */
	public void onPause(Activity act) {
		SdkBridge.getInstance().onPause(act);
	}
	
	/**
	 * 渠道SDK初始化
	 * @param act
	 * @param params 参数对象
	 * @param mCallback SDK初始化回调
	 */
	public void init(Activity act, GameParam params, IResponse<String> mCallback) {
		// The outcome arrives through mCallback, not a return value. QMCode lists the init codes.
		SdkBridge.getInstance().init(act, params, mCallback);
	}
	
	/**
	 * 渠道用户状态变更监听
	 * @param mUserChangeListener
	 */
	public void setUserChangeResponse(IResponse<UserInfo> mUserChangeListener) {
		// This listener is stored by the bridge and stays separate from the per-call callbacks of
		// login, logout and switchAccount.
		SdkBridge.getInstance().setUserChangeListener(mUserChangeListener);
	}
	
	/**
	 * 登录接口
	 * @param loginCallback 登录回调
	 */
	public void login(IResponse<UserInfo> loginCallback) {
		SdkBridge.getInstance().login(loginCallback);
	}
	
	/**
	 * 登出接口
	 * @param logoutCallback 登出回调
	 */
	public void logout(IResponse<UserInfo> logoutCallback) {
		SdkBridge.getInstance().logout(logoutCallback);
	}
	
	/**
	 * 切换帐号
	 * @param switchCallback 切换帐号回调
	 */
	public void switchAccount(IResponse<UserInfo> switchCallback) {
		SdkBridge.getInstance().switchAccount(switchCallback);
	}
	
	/**
	 * 游戏支付接口
	 * 
	 * @param bill 支付主要参数
	 * @param payCallback 支付回调
	 */
	public void pay(GameBill bill, IResponse<OrderInfo> payCallback) {
		// The payment outcome is delivered only through payCallback as an OrderInfo response.
		SdkBridge.getInstance().pay(bill, payCallback);
	}
	
	/** 获取当前渠道SDK设备用户信息
	 */
	public UserInfo getCurrentUserInfo() {
		// Returns whatever user the bridge currently holds, without a call to the channel.
		return SdkBridge.getInstance().getUserInfo();
	}
	
	/**
	 * 
	 * @param orientation
	 * 				游戏客户端横竖屏
	 */
	public void setOrientation(boolean orientation) {
		SdkBridge.getInstance().setOrientation(orientation);
	}
	
	/**
	 *   打开浮标操作
	 * 
	 * @return-- true 表示成功 false 表示失败
	 */
	public boolean openFloatView() {
		return SdkBridge.getInstance().showFloat();
	}
	
	/**
	 *   隐藏浮标操作
	 * 
	 * @return-- true 表示成功 false 表示失败
	 */
	public boolean closeFloatView(){
		return SdkBridge.getInstance().hideFloat();
	}
	
	/**
	 *   打开用户中心
	 * @return-- true 表示成功 false 表示失败
	 */
	public boolean openUserCenter() {
		return SdkBridge.getInstance().openUserCenter();
	}
	

	/**
	 *   关闭SDK
	 * @param act
	 * @param mCallback 销毁回调接口
	 */
	public void destroySDK(final Activity act, IResponse<String> mCallback) {
		SdkBridge.getInstance().destroySDK(act, mCallback);
	}
	
	/**
	 *   截图监听接口
	 * @param iscreenshot
	 */
	public void setScreenShot(IScreenShot iscreenshot){
		SdkBridge.getInstance().setScreenShot(iscreenshot);
	}
	
}
