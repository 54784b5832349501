// Stand-in for the Xiaomi push client's logger hook (the push service can't be had here): the
// logger it is given hears that it was set.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
	/**
	 * Keeps no logger; Xiaomi push sends its logs to it.
	 */
	public static void setLogger(Context context, LoggerInterface logger) {
		System.out.println("[push] setLogger");
		logger.log("push logger set");
	}
}
