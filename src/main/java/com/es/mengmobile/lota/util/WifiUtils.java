/*
 * Builds a device identifier string and passes it through MD5.getMd5. getMD5Mac asks
 * getMacFromDevice for the Wi-Fi MAC, which may switch Wi-Fi on, poll it, and switch it back off.
 * When no MAC is read, or the all-zero string comes back, a concatenation of build properties and
 * the telephony device ID is used instead. A MAC that is read gets the device ID appended before
 * hashing.
 */
package com.es.mengmobile.lota.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 *	获取WIFI 下 的MAC 地址。 
 */
public class WifiUtils {
	/**
	 * 获取当前设备的 mac 地址
	 * @param context
	 * @param tryTime - 获取 mac 地址的重试次数, 如果大于0,则重试获取 mac
	 */
	public static String getMD5Mac(final Context context, final int tryTime) {
		// Never empty here, since getMacFromDevice falls back to GetSystemValue.
		String mac = getMacFromDevice(context, tryTime);
		if ("00:00:00:00:00:00".equals(mac)) {
			mac = GetSystemValue(context);
		}
		else {
			// String concatenation turns a null device ID into the text "null", so the hash input
			// still changes with each case.
			mac += GetPhoneIEMI(context);
		}
		return MD5.getMd5(mac);
	}

	// 尝试打开WIFI
	private static boolean tryOpenWifi(WifiManager wifimanager) {
		// Reports whether this call turned Wi-Fi on, so only a state the code itself changed is
		// undone afterwards.
		boolean softOpenWifi = false;
		int wifiState = wifimanager.getWifiState();
		if (!(WifiManager.WIFI_STATE_ENABLED == wifiState
				|| WifiManager.WIFI_STATE_ENABLING == wifiState)) {
			wifimanager.setWifiEnabled(true);
			softOpenWifi = true;
		}
		return softOpenWifi;

	}

	private static void tryCloseWifi(WifiManager wifiManager) {
		wifiManager.setWifiEnabled(false);
	}

	private static String tryGetMAC(WifiManager wifiManager) {
		String strMac = null;
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Normalised to trimmed upper case so the same address always hashes the same.
		if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress()))
			strMac = wifiInfo.getMacAddress().trim().toUpperCase(Locale.ENGLISH);
		return strMac;
	}

	/**
	 * android手机系统核心版本
	 */
	private static String GetSystemDispay() {
		String returnString = "";
		try {
			returnString = Build.DISPLAY;
		} catch (Exception ex) {
		}
		return returnString;
	}

	/**
	 * android手机系统版本
	 */
	private static String GetSystemVersionRelsase() {
		String returnString = "";
		try {
			returnString = "Android " + android.os.Build.VERSION.RELEASE;
		} catch (Exception ex) {
		}
		return returnString;
	}

	/**
	 * android手机系统指纹
	 */
	private static String GetSystemFingerprint() {
		String returnString = "";
		try {
			returnString = Build.FINGERPRINT;
		} catch (Exception ex) {
		}
		return returnString;
	}

	/**
	 * android手机型号
	 */
	private static String GetPhoneModelName() {
		String returnString = "";
		try {
			returnString = Build.MODEL;
		} catch (Exception ex) {
		}
		return returnString;
	}

	/**
	 * android版本号
	 */
	private static String GetAndroidSDKCode() {
		String returnString = "";
		try {
			returnString = String.valueOf(android.os.Build.VERSION.SDK_INT);
		} catch (Exception ex) {
		}
		return returnString;
	}

	/**
	 * 用户手机IMEI
	 * 
	 * @param context
	 */
	private static String GetPhoneIEMI(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String returnString = mTelephonyManager.getDeviceId();

		return returnString;
	}

	private static String GetSystemValue(Context context) {
		// Each Build getter yields "" on an exception, so a missing property shortens the string
		// rather than aborting it.
		String sysValue = GetSystemDispay() + GetSystemFingerprint()
				+ GetSystemVersionRelsase() + GetPhoneModelName()
				+ GetAndroidSDKCode() + GetPhoneIEMI(context);
		if (sysValue != null) {
			sysValue = sysValue.trim();
		}
		// An empty result gets the current time in milliseconds, so the identifier is never empty
		// but then differs per call.
		if (TextUtils.isEmpty(sysValue))
			sysValue += System.currentTimeMillis();
		return sysValue;
	}

	// 尝试获取MAC地址, 获取不到时使用系统信息代替
	private static String getMacFromDevice(final Context context, final int tryTime) {
		boolean softOpenWifi;
		String strMac = null;
		WifiManager wifiManager = null;
		try {
			wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		} catch (Exception ex) {
			wifiManager = null;
		}
		if (wifiManager != null) {
			strMac = tryGetMAC(wifiManager);
			if (TextUtils.isEmpty(strMac)) {
				// Wi-Fi is switched on only after a first read fails, since the address may be
				// unavailable while the radio is off.
				softOpenWifi = tryOpenWifi(wifiManager);
				// With tryTime 3 there are up to three reads with 200 ms sleeps between them,
				// about 400 ms at most; tryTime of zero or less skips reading but Wi-Fi is still
				// toggled.
				for (int i = 0; i < tryTime; i++) {
					if (i != 0) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					strMac = tryGetMAC(wifiManager);
					if (!TextUtils.isEmpty(strMac)) {
						break;
					}
				}
				// Wi-Fi is turned off only if tryOpenWifi turned it on, restoring the user's
				// earlier state.
				if (softOpenWifi) {
					tryCloseWifi(wifiManager);
				}
			}
		}
		if (strMac != null) {
			strMac.trim();
		}

		if (TextUtils.isEmpty(strMac)) {
			strMac = GetSystemValue(context);
		}
		return strMac;
	}
	
}
