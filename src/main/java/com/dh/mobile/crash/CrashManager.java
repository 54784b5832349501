/*
 * Sets up crash capture and later sends the saved crash files. init stores the upload URL and
 * device tags in static fields, creates the crash folder under the app's files dir and installs
 * the uncaught-exception handler. upload then checks the network and passes the folder to the
 * uploader. init must run with a non-null context first, because upload returns silently while the
 * context is unset or the URL is empty.
 */
package com.dh.mobile.crash;

import android.content.Context;

import com.dh.mobile.crash.handler.CrashFileUploader;
import com.dh.mobile.crash.handler.CrashHandler;
import com.dh.mobile.crash.util.Constants;
import com.dh.mobile.crash.util.Util;

import java.io.File;

public class CrashManager {

	private static CrashManager crashManagerInstance = null;
	public static String GameVersion = "";
	public static String UUID = "";
	public static String CANAL = "";
	public static int SoFileVersion = 0;

	public static final String saveFolder = "crash";
	private static String uploadUrl = "";
	private static Context mContext = null;

	public static CrashManager getInstance() {
		if (crashManagerInstance == null) {
			crashManagerInstance = new CrashManager();
		}
		return crashManagerInstance;
	}

	public void init(Context context, String upload_url, String gameVersion,
			String uuid, String canal, int soFileVersion) {
		// A null context leaves every setting unchanged and installs no handler.
		if (context != null) {
			uploadUrl = upload_url;
			mContext = context;
			UUID = uuid;
			GameVersion = gameVersion;
			CANAL = canal;
			SoFileVersion = soFileVersion;
			// 创建缓存文件夹
			File cacheFile = new File(context.getFilesDir().getAbsolutePath(),
					saveFolder);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			// 注册异常捕获器
			CrashHandler.getInstance().init(context);
		}
	}

	/**
	 * 是否用wifi上传
	 */
	public void upload(boolean WifiFirst) {

		if (mContext != null && !uploadUrl.equals("")) {
			if (Util.isNetworkConnected(mContext)) {
				boolean WifiState = Util.isWifiConnected(mContext);
				// With WifiFirst true and only mobile data connected, nothing is sent. With
				// WifiFirst false, any connection is enough.
				if (WifiFirst && WifiState == false) {
					return;
				}

			} else {
				return;
			}

			CrashFileUploader.getInstance().checkAndUpload(mContext, uploadUrl);
		}

	}

	public static void setDebugModel(boolean DEBUGModel) {
		Constants.DEBUG = DEBUGModel;
	}

}
