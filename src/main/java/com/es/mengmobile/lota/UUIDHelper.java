/*
 * Returns a stable device id. It is either the account id held by SDKHelper, or a local id found
 * first in shared preferences, then in a hidden file on external storage, and otherwise made from
 * a MAC-based hash. A locally found id is written back to both stores, so later calls read it
 * straight from preferences.
 */
package com.es.mengmobile.lota;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.es.mengmobile.lota.util.StorageUtil;
import com.es.mengmobile.lota.util.WifiUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class UUIDHelper {
	/**
	 * With fromSDK true the SDK account id is returned as it is, which is empty before login.
	 */
	public static String getUUID(boolean fromSDK) {
		String ret = "";
		
		if (fromSDK) {
			ret = SDKHelper.getInstance().getUUID();
		} else {
			SharedPreferences tmpPreferences = PreferenceManager.getDefaultSharedPreferences(AppActivity.instance);
	    	
	    	ret = tmpPreferences.getString("USER_UUID_FINAL", "");
	    	if (TextUtils.isEmpty(ret)) {
	    		// fall back to a copy kept on external storage, then to a MAC-based id
	    		ArrayList<String> result = StorageUtil.getInstance(AppActivity.instance).getAllReadOrWritePath(true);
	    		for (String currentPath : result) {
	    			try {
	    				File filepath = new File(currentPath + AppActivity.UUID_EXTERNAL_PATH + "/" + ".datafinal.ini");
	    				ret = FileUtils.readFileToString(filepath);
	    				// The first file that is not empty wins; missing or unreadable files are
	    				// skipped.
	    				if (!ret.equals(""))
	    					break;
	    			} catch (Exception ex) {}
	    		}
	    		
	    		if (TextUtils.isEmpty(ret)) {
	    			ret = WifiUtils.getMD5Mac(AppActivity.instance, 10);
	    		}
	    		// Writes the id back everywhere, so an id recovered from one storage copy spreads
	    		// to preferences and to every writable path.
	    		saveUUID(ret);
	    	}
		}
    	
		return ret;
	}
	
	/**
	 * Ignores empty or null ids. Otherwise it commits to preferences synchronously and then writes
	 * .datafinal.ini under each writable path. mkdir creates only the last directory level, and a
	 * failure at one path is skipped without notice.
	 */
	public static void saveUUID(String uuid) {
		if (TextUtils.isEmpty(uuid)) {
			return ;
		}
		
		SharedPreferences tmpPreferences = PreferenceManager.getDefaultSharedPreferences(AppActivity.instance);
		SharedPreferences.Editor editor = tmpPreferences.edit();
		editor.putString("USER_UUID_FINAL", uuid);
		editor.commit();
		
		ArrayList<String> result = StorageUtil.getInstance(AppActivity.instance).getAllReadOrWritePath(false);
		for (String currentPath : result) {
			try {
				File filepath = new File(currentPath + AppActivity.UUID_EXTERNAL_PATH);
				filepath.mkdir();
				File file = new File(filepath, ".datafinal.ini");
				try (FileOutputStream fout = new FileOutputStream(file)) {
					OutputStreamWriter ow = new OutputStreamWriter(fout);
					ow.write(uuid);
					ow.flush();
				}
			} catch (Exception ex) {}
		}
	}
}
