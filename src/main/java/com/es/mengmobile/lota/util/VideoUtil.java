/*
 * getVideoIDbyStr returns 0 for every input without reading it.
 */
package com.es.mengmobile.lota.util;

/**
 * 视频
 */
public class VideoUtil {
	
	public static int getVideoIDbyStr(String videoName){
		return 0;
	}

}
