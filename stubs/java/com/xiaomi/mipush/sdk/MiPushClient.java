// Stand-in for the Xiaomi push client (the push service can't be had here): it prints what it is
// asked.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	/**
	 * Only prints; Xiaomi push registers the app with its service.
	 */
	public static void registerPush(Context context, String appID, String appKey) {
		System.out.println("[push] registerPush " + appID + " " + appKey);
	}

	public static void setAlias(Context context, String alias, String category) {
		System.out.println("[push] setAlias " + alias);
	}
}
