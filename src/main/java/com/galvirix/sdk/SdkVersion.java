package com.galvirix.sdk;

/**
 * SDK版本号
 */

public class SdkVersion {
    
    // SDK版本号
	public static String version = "3.8.55";
}
