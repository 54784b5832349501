/*
 * getSoundIDbyStr returns 0 for every input without reading it.
 */
package com.es.mengmobile.lota.util;

public class SoundUtil {
	
	public static int getSoundIDbyStr(String soundStr) {
		return 0;
	}

}
