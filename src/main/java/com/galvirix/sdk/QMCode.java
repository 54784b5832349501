/*
 * Integer result codes passed to SDK callbacks, grouped by hundreds per operation: 100 for
 * network, 2xx initialisation, 3xx login and logout, 4xx payment, 5xx destroy, 6xx screenshot.
 */
package com.galvirix.sdk;

/**
 * Callers compare callback codes against these constants, so the numeric values must stay
 * unchanged for existing integrations.
 */
public class QMCode {
	
	// 网络连接失败
	public final static int CODE_NO_NETWORK       = 100; 
	
	// 初始化成功
	public final static int CODE_INIT_SUCCESS     = 200;
	
	// 初始化失败
	public final static int CODE_INIT_FAILED      = 201;
	
	// 未初始化
	public final static int CODE_UNINIT           = 202;

	// 登录成功
	public final static int CODE_LOGIN_SUCCESS    = 300;
	
	// 登录失败
	public final static int CODE_LOGIN_FAILED     = 301;
	
	// 未登录
	public final static int CODE_UNLOGIN          = 302;
	
	// 登出成功
	public final static int CODE_LOGOUT_SUCCESS   = 303;
	
	// 登出失败
	public final static int CODE_LOGOUT_FAILED    = 304;
	
	// 支付成功
	public final static int CODE_PAY_SUCCESS      = 400;
	
	// 支付取消
	public final static int CODE_PAY_CANCEL       = 401;
		
	// 支付正在处理
	public final static int CODE_PAY_IN_PROGRESS  = 402;
		
	// 支付失败
	public final static int CODE_PAY_FAILED       = 403;
	
	// 支付网络错误
	public final static int CODE_PAY_NET_ERR      = 404;
	
	// 支付渠道不支持
	public final static int CODE_PAY_UNSUPPORTED  = 405;
	
	// 销毁成功
	public final static int CODE_DESTROY_SUCCESS  = 500;
	
	// 销毁取消
	public final static int CODE_DESTROY_CANCEL = 501;
	
	// 销毁失败
	public final static int CODE_DESTROY_FAILED   = 502;
	
	// 截图获取成功
	public final static int CODE_SCREENSHOT_SUCCESS = 600;
	
	// 截图获取失败
	public final static int CODE_SCREENSHOT_FAILED  = 601;
}
