/*
 * Copies one bundled asset to a fixed file on external storage and resolves image paths to file
 * URIs, downloading remote images into a cache folder. Local and copied files live under
 * FILE_FOLDER, which init can rename and whose directory always gets a .nomedia marker before a
 * copy. getShareFileFromAsset keeps a static flag so that after its first call an existing target
 * file is returned at once. getImageURI tries the path as a local file, then a cached copy named
 * by MD5 of the path, then an HTTP GET.
 */
package com.es.mengmobile.lota.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareFileUtil {

	/**
	 * Relative to the external storage root; init replaces it with the package name plus
	 * ".share/", so init must run before the first copy to take effect.
	 */
	private static String FILE_FOLDER = ".mengmobile_canal_share/";
	
	private static final String FILE_NOMEDIA = ".nomedia";

	/**
	 * Set on the first getShareFileFromAsset call, even if that call then fails; later calls skip
	 * the size check and reuse any existing target file.
	 */
	private static boolean _isChecked = false;

	public static void init(String packageName) {
		FILE_FOLDER = packageName + ".share/";
	}
	
	private static void prepareDirectory() throws IOException {
		File parent = new File(Environment.getExternalStorageDirectory(),FILE_FOLDER);
		prepareNoMediaDirectory(parent);
	}
	
	/**
	 * A plain file in the way is deleted and replaced by a directory; mkdirs and createNewFile
	 * results are not checked, so failure shows later as an IOException.
	 */
	public static void prepareNoMediaDirectory(File dir) throws IOException {
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (dir.isFile()) {
			dir.delete();
			dir.mkdirs();
		}
		File noMedia = new File(dir,FILE_NOMEDIA);
		if (!noMedia.exists()) {
			noMedia.createNewFile();
		}
	}

	/** 将assets中的文件拷贝到SD卡上的文件夹中，
	 * 已存在且大小相同时不再拷贝，并返回文件所在路径
	 * @param context
	 * @param fileInAsset assets里面的图片
	 * @return 文件路径，失败时为null */
	public static String getShareFileFromAsset(Context context,
			String fileInAsset) {

		String shareFilePath = null;

		if ((fileInAsset != null) && (!fileInAsset.equals(""))) {

			InputStream is = null;
			BufferedOutputStream bout = null;
			try {

				// The target name is always the package name plus ".jpg" under FILE_FOLDER,
				// whatever asset is asked for, so different assets share one file.
				if (_isChecked) {
					File shareFile = new File(Environment.getExternalStorageDirectory(),
							FILE_FOLDER + context.getPackageName() + ".jpg");
					if (shareFile.exists()) {
						return shareFile.getAbsolutePath();
					}
				}
				_isChecked = true;
				AssetManager am = context.getResources().getAssets();
				is = am.open(fileInAsset);
				// With an existing file, equal available() counts of the asset stream and the file
				// mean reuse; a differing count deletes the file so it is copied again.
				File tempf = new File(Environment.getExternalStorageDirectory(),
						FILE_FOLDER + context.getPackageName() + ".jpg");
				if (tempf.exists()) {
					// 判断两个文件的大小是否一样 ，一样则什么都不需要干
					int fileSize = is.available();
					InputStream is2 = new FileInputStream(tempf);
					int fileSizeSD = is2.available();
					close(is2);
					// 如果两个大小一样，什么都不需要做
					if (fileSize == fileSizeSD) {
						close(is);
						return tempf.getAbsolutePath();
					} else {
						tempf.delete();
					}
				}
				if (!tempf.exists()) {
					prepareDirectory();
					byte[] buffer = new byte[4096];
					BufferedInputStream bin = new BufferedInputStream(is, 8192);
					bout = new BufferedOutputStream(
							new FileOutputStream(tempf), 8192);
					int readed;
					while ((readed = bin.read(buffer)) != -1) {
						bout.write(buffer, 0, readed);
					}
					bout.flush();
					close(bin);
					close(bout);
				}
				shareFilePath = tempf.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Streams may already be closed above; close ignores repeated closes and their
				// IOExceptions.
				close(is);
				close(bout);
			}
		}
		return shareFilePath;
	}

	/**
	 * Accepts null and discards any IOException from closing.
	 */
	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
		}
	}
	
	public static Uri getImageURI(String imagePath,File cacheFolder) {
		Uri path = null;
		File pngFile = new File(imagePath);
		if(pngFile.exists()) {
			path = Uri.fromFile(pngFile);
		}else if (cacheFolder != null){
			try {
				String filaName = MD5.getMd5(imagePath) + imagePath.substring(imagePath.lastIndexOf("."));
				File file = new File(cacheFolder, filaName);
				if(file.exists()) {
					path = Uri.fromFile(file);
				}else {
					URL url = new URL(imagePath);
					HttpURLConnection conn = (HttpURLConnection)url.openConnection();
					// Only the connect wait is bounded to 5 seconds; reads have no timeout set
					// here.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					if(conn.getResponseCode() == 200) {
						// the image is written to a part file first, and only a whole download is kept
						File part = new File(cacheFolder, filaName + ".part");
						int length = conn.getContentLength();
						try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(part)) {
							byte[] buffer = new byte[1024];
							int len = -1;
							while ((len = is.read(buffer)) != -1) {
								fos.write(buffer,0,len);
							}
						} finally {
							conn.disconnect();
						}
						// A length of -1 means the server sent no Content-Length, so any size is
						// kept; otherwise the part file must match it exactly and the rename must
						// succeed before a URI is returned.
						if ((length < 0 || part.length() == length) && part.renameTo(file)) {
							path = Uri.fromFile(file);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return path;
	}
}
