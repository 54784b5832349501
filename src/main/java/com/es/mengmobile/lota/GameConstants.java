/*
 * Static values used at startup: the crash debug flag and the version passed to CrashManager, plus
 * a mutable id.
 */
package com.es.mengmobile.lota;

public class GameConstants {

	public static final boolean debugMode = false;

	/**
	 * so版本号
	 */
	public static final int SoFileVersion = 2;

	/** 小米消息ID */
	public static String mRegId = "";
}
