/*
 * Sends each crash file in the files-dir crash folder to an upload URL as a multipart POST, one
 * request per file. checkAndUpload keeps only .dmp, .log and .lua names and picks the form field
 * and type from the suffix. It gzips dump files in memory and adds device and build fields read
 * from CrashManager's statics, so CrashManager.init should have set them first. A file is deleted
 * only when its request succeeds, so failed files stay for the next call. The method is
 * synchronized, but with the async client the responses can arrive after it returns.
 */
package com.dh.mobile.crash.handler;

import android.content.Context;
import android.os.Build;

import com.dh.mobile.crash.CrashManager;
import com.dh.mobile.crash.util.Constants;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;

public class CrashFileUploader {

	private static final String CRASH_DUMP_EXT = ".dmp";
	private static final String CRASH_LOG_EXT = ".log";
	private static final String CRASH_LUA_EXT = ".lua";
	private String searchDir;

	private CrashFileUploader() {
	}

	public static CrashFileUploader getInstance() {
		return CrashFileUploaderHolder.INSTANCE;
	}

	/**
	 * The JVM builds INSTANCE once, on the first getInstance call, with no explicit locking.
	 */
	private static class CrashFileUploaderHolder {
		public static final CrashFileUploader INSTANCE = new CrashFileUploader();
	}

	public synchronized void checkAndUpload(final Context context, final String uploadUrl) {

		try {
			searchDir = context.getFilesDir().getAbsolutePath() + File.separator + CrashManager.saveFolder + File.separator;

			File file = new File(searchDir);
			// listFiles gives null when the folder does not exist. The loop then throws, the catch
			// below takes it, and nothing is sent.
			final File[] files = file.listFiles();

			ArrayList<File> dumpFiles = new ArrayList<File>();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				String filename = f.getName();
				if (Constants.DEBUG) {
					System.err.println("==================dumpFiles====" + f.getName());
				}
				// Any other name in the folder is skipped and never deleted.
				if (filename.endsWith(CRASH_DUMP_EXT) || filename.endsWith(CRASH_LOG_EXT) || filename.endsWith(CRASH_LUA_EXT)) {
					dumpFiles.add(f);
				}
			}

			for (int i = 0; i < dumpFiles.size(); i++) {
				final File dumpFile = dumpFiles.get(i);

				String name = dumpFile.getName();
				long lastModifiedTime = dumpFile.lastModified();
				RequestParams params = new RequestParams();
				// 根据后缀选择上传字段，dmp文件压缩后上传
				if (name.endsWith(CRASH_DUMP_EXT)) {

					byte[] data = FileUtils.readFileToByteArray(dumpFile);
					// The gzip bytes go up under the original name plus .zip, so a.dmp is sent as
					// a.dmp.zip.
					data = compress(data);
					ByteArrayInputStream dumpStream = new ByteArrayInputStream(data);
					params.put("dump", dumpStream, name + ".zip");
					params.put("type", "dmp");
				} else if (name.endsWith(CRASH_LOG_EXT)) {
					params.put("log", dumpFile);
					params.put("type", "log");
				} else {// name.endsWith(CRASH_LUA_EXT)
					params.put("lua", dumpFile);
					params.put("type", "lua");
				}

				params.put("lastModifiedTime", lastModifiedTime);
				params.put("gameVersion", CrashManager.GameVersion);
				params.put("osversion", Build.VERSION.RELEASE);
				params.put("manufacturer", Build.MANUFACTURER);
				params.put("model", Build.MODEL);
				params.put("uuid", CrashManager.UUID);
				// canal is sent only when it holds non-blank text, so a value of two spaces is
				// left out.
				if (!CrashManager.CANAL.trim().equals(""))
					params.put("canal", CrashManager.CANAL);
				params.put("soFileVersion", CrashManager.SoFileVersion);

				if (Constants.DEBUG) {
					System.err.println("==============================" + name);
				}

				HttpClientUtil.post(uploadUrl, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Any status the client reports as success removes the local file.
						// onFailure keeps it for a later attempt.
						dumpFile.delete();

						if (Constants.DEBUG) {
							System.err.println("onSuccess==============================" + headers.toString() + "**" + responseBody.toString());
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

						if (Constants.DEBUG) {
							System.err.println("onFailure==============================");
						}

					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 压缩
	private byte[] compress(byte[] data) {
		byte[] output;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Closing the gzip stream before reading bos writes the trailer. Reading earlier would
			// give an incomplete stream.
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			gzip.close();
			output = bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			output = null;
		}
		return output;
	}

}
