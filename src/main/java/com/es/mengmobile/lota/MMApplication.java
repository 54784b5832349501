/*
 * Starts app-wide services when the process starts. onCreate collects a version string from an
 * asset file, a channel tag parsed from another asset file and a uuid kept in default preferences,
 * then passes them to CrashManager.init. Push registration runs only in the main process, as
 * shouldInit decides. A logger is then installed that forwards push log lines to Log.d.
 */
package com.es.mengmobile.lota;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.dh.mobile.crash.CrashManager;
import com.es.mengmobile.lota.util.WifiUtils;
import com.galvirix.sdk.QMApplication;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MMApplication extends QMApplication {
	public static final String TAG = "com.xiaomi.mipush";
	/** 渣叉DUMP收集地址 */
	private static final String UPLOAD_URL = "http://dumpserver.example/index.php?/app/lota_dump";

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化渣叉
		System.err.println("INIT CrashDumpUploader");
		// All lines of src/version.txt are joined, and this version, the channel and the uuid go
		// to CrashManager.init with the upload address and SoFileVersion.
		String version = getFromAssets("src/version.txt");
		String canal = getCanalTag();
		String uuid = initUUIDForCrash();
		CrashManager.setDebugModel(GameConstants.debugMode);
		CrashManager.getInstance().init(getApplicationContext(), UPLOAD_URL,
				version, uuid, canal, GameConstants.SoFileVersion);
		
		// onCreate runs in every process of the app, so registration is limited to the main
		// process.
		if (shouldInit()) {
            MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
		
	       LoggerInterface newLogger = new LoggerInterface() {  
	           
	            @Override  
	            public void setTag(String tag) {  
	                // ignore  
	            }  
	              
	            @Override  
	            public void log(String content, Throwable t) {  
	                Log.d(TAG, content, t);  
	            }  
	  
	            @Override  
	            public void log(String content) {  
	                Log.d(TAG, content);  
	            }  
	        };  
	        // Every push log line goes to Log.d under TAG, and setTag is ignored.
	        Logger.setLogger(this, newLogger);  
	}
	

	
    /**
     * 仅在主进程中注册推送
     */
    private boolean shouldInit() {  
        // Finds the entry for this pid and compares its name with the package name, which names
        // the main process by default; no match gives false.
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));  
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();  
        String mainProcessName = getPackageName();  
        int myPid = android.os.Process.myPid();  
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {  
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {  
                return true;  
            }  
        }  
        return false;  
    }


	/**
	 * 为渣叉初始化UUID，如果不希望使用WIFI地址的小串，可以改为其他方式生成 但是注意，这个UUID要求唯一且不变
	 * 
	 * @return
	 */
	private String initUUIDForCrash() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		String uuid = sharedPreferences.getString(
				"USER_UUID_FOR_CRASH", "");
		// The first launch derives a value from WifiUtils.getMD5Mac and saves it, and later
		// launches return the saved string, so the id stays the same even if that source changes.
		// An empty value is saved too, and it is computed again on the next launch.
		if (TextUtils.isEmpty(uuid)) {
			uuid = WifiUtils.getMD5Mac(getApplicationContext(), 2);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("USER_UUID_FOR_CRASH", uuid);
			editor.commit();
		}
		return uuid;
	}


	/**
	 * 从Assets中读取文件内容，用于给渣叉提供版本号
	 * 
	 * @param fileName
	 * @return
	 */
	public String getFromAssets(String fileName) {
		String Result = "";
		try (InputStreamReader inputReader = new InputStreamReader(getResources()
					.getAssets().open(fileName))) {
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			// Lines are joined with no separator, so "1.0" and "2" give "1.02". A read failure
			// returns what was read so far, and "" if the file cannot be opened.
			while ((line = bufReader.readLine()) != null) {
				Result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}
	
	/**
	 * Reads like getFromAssets but keeps each line apart; an open failure gives an empty list.
	 */
	private ArrayList<String> getPlatformFromAssets(String fileName) {
		ArrayList<String> Result = new ArrayList<String>();
		try (InputStreamReader inputReader = new InputStreamReader(getResources()
					.getAssets().open(fileName))) {
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null) {
				Result.add(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Result;
	}
	
	private String getCanalTag() {
		ArrayList<String> platformData = getPlatformFromAssets("src/platformjava.txt");
		String canal = "";
		// The first line containing "PLATFORM = " decides, and its quotes are searched over the
		// whole line, so PLATFORM = 'abc' gives "abc". When no line contains the marker, the
		// result is "".
		for (String str : platformData) {
			int index = str.lastIndexOf(
					"PLATFORM = ");
			if(index == -1) {
				continue;
			} else {
				int start = str.indexOf("'") + 1;
				int end = str.lastIndexOf("'");
				// 取单引号之间的渠道名，缺少成对引号时为空
				if(start == 0 || end < start) {
					canal = "";
				} else {
				canal = str.substring(start, end);
				}
				break;
			}
		}
		return canal;
	}
}
