/*
 * Writes crash report text to .log files. They go either in the crash folder under the app's files
 * dir or, when asked and external storage is mounted, in a fixed folder on external storage.
 * Writes append in UTF-8 and create missing folders, and any error is printed and swallowed.
 * getUploadFile and deleteUploadFile look for the .log name directly in the files dir, not in the
 * crash folder.
 */
package com.dh.mobile.crash.util;

import android.content.Context;
import android.os.Environment;

import com.dh.mobile.crash.CrashManager;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {
	public static final String CRASH_TYPE = ".log";
	private static FileUtil fileUtilInstance = null;

	public synchronized static FileUtil getInstance() {
		if (fileUtilInstance == null) {
			fileUtilInstance = new FileUtil();
		}
		return fileUtilInstance;
	}


	public void saveAsFile(Context context, String stringBuilder, String filename, boolean isInSDCard) {
		try {
			File filePath = null;
			if (isInSDCard) {
				// 检测SD卡是否存在
				String status = Environment.getExternalStorageState();
				// When storage is not mounted, filePath stays null and nothing is written.
				if (Environment.MEDIA_MOUNTED.equals(status)) {
					filePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.dh.mobile.mm/" + CrashManager.saveFolder + "/");
				}
			} else {
				filePath = new File(context.getFilesDir().getAbsolutePath(), CrashManager.saveFolder);
			}
			if (filePath != null) {
				// 自动创建文件目录
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				File file = new File(filePath, filename + CRASH_TYPE);
				try (FileOutputStream fos = new FileOutputStream(file, true)) {
					fos.write(stringBuilder.getBytes("UTF-8"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public File getUploadFile(Context context, String filename) {
		File path = context.getFilesDir();
		File file = new File(path, filename + CRASH_TYPE);
		// A missing file is reported as null rather than as a File object.
		if (!file.exists()) {
			file = null;
		}
		return file;
	}

	public boolean deleteUploadFile(Context context, String filename) {
		File path = context.getFilesDir();
		File file = new File(path, filename + CRASH_TYPE);
		return file.delete();
	}

}
