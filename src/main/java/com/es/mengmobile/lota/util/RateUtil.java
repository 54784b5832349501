/*
 * Opens an app store detail page for a package, or any URL, through ACTION_VIEW intents. Rate
 * builds a market URI for a given or the calling app's package and may pin a specific store
 * activity. download hands a URL to whatever app can view it.
 */
package com.es.mengmobile.lota.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.es.mengmobile.lota.qmzs.R;

public class RateUtil {
	
	/**
	 * @param activity
	 * @param marketPkgName 应用商店包名
	 * @param marketActivityName 应用商店activity名 
	 * @param pkgName 游戏包名
	 */
	public static void Rate(Activity activity, String marketPkgName, String marketActivityName, String pkgName) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		// 如果是空的，使用当前应用的包名
		if (pkgName == null || pkgName.equals("")){
			intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
		} else {
			intent.setData(Uri.parse("market://details?id=" + pkgName));
		}
		
		// An explicit component is set only when a store package is given, so the named store
		// activity opens the page; otherwise Android picks any app that handles market URIs.
		if (marketPkgName != null && !marketPkgName.equals("")) {
			ComponentName cn = new ComponentName(marketPkgName, marketActivityName);
			intent.setComponent(cn);
		}
		
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.start_app_store_faild),
					Toast.LENGTH_SHORT);
			// Failure to find a handler is reported with a centred toast shifted 100 pixels down;
			// no exception leaves the method.
			toast.setGravity(Gravity.CENTER, 0, 100);
			toast.show();
		}
	}
	
	/**
	 * Any Throwable from starting the view intent is printed and swallowed, so callers get no
	 * signal of failure.
	 */
	public static void download(Activity activity, String urlStr){
		try{
			activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlStr)));
		}catch(Throwable th){
			th.printStackTrace();
		}
	}
}
