/*
 * Initialises the SDK plugin once per process when the application starts, before any activity
 * exists.
 */
package com.galvirix.sdk;

import android.app.Application;

/**
 * 渠道SDK的Application基类，启动时初始化插件
 */
public class QMApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		QMGameSdk.getInstance().initPlugin(this);
	}
}
