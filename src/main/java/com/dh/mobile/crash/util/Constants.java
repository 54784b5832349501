/*
 * Holds the global debug switch, set through CrashManager.setDebugModel.
 */
package com.dh.mobile.crash.util;

public class Constants {
	public static boolean DEBUG = false;
}
