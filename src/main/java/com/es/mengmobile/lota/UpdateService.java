/*
 * Downloads an APK named by the starting intent's url, apkName and md5 extras into a folder on
 * external storage. A partial file is resumed, and progress and the result appear in notification
 * 0. onStartCommand prepares the target file and the notification, then starts a worker thread.
 * The worker checks or fetches the file, verifies its MD5, and posts a result code to
 * updateHandler. The handler rebuilds the notification to open the installer on success or
 * AppActivity on failure, and then stops the service.
 */
package com.es.mengmobile.lota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.es.mengmobile.lota.qmzs.R;
import com.es.mengmobile.lota.util.MD5;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	/**
	 * These static fields are overwritten by each start command and read later by the worker
	 * thread and the handler.
	 */
	private static String url = "";
	private static String md5 = "";
	private static String apkName = "";
	/**
	 * onStartCommand replaces this with the package name plus ".apk" as the folder name, so a
	 * package a.b gives the folder a.b.apk.
	 */
	private static String UPDATE_APK_FLODER = "app_canal_apk";

	private File updateDir = null;
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;

	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * Values of message.what passed from the worker to updateHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final int CREATE_FILE_FAILD=2;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		apkName = intent.getStringExtra("apkName");
		url = intent.getStringExtra("url");
		md5 = intent.getStringExtra("md5");

		boolean tmpInit = false;
		
		String packageName = this.getPackageName();
		UPDATE_APK_FLODER = packageName + ".apk";
		// Without mounted external storage updateFile stays null and tmpInit stays false. The
		// service then only shows the create-failed text and stops.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					UPDATE_APK_FLODER);
			updateFile = new File(updateDir.getPath(), apkName);
			// apkName comes from the intent. Comparing canonical paths rejects a name such as
			// ../x.apk that would escape the folder.
			if (!isInsideDir(updateDir, updateFile)) {
				updateFile = null;
			}
		}
		
		if (updateDir != null && updateFile != null) {
			tmpInit = true;
		}
		
		this.updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		this.updateNotification = new Notification();

		final Resources res = this.getResources();
		final Intent initIntent = new Intent(Intent.ACTION_VIEW);
		// Initial content intent for the progress notification. It is replaced by the install or
		// relaunch intent once a result arrives.
		updatePendingIntent = PendingIntent
				.getActivity(this, 0, initIntent, 0);

		this.updateNotification.icon = R.drawable.icon_n;
		this.updateNotification.tickerText = res
				.getString(R.string.download_tickerText);

		final String defaultText =res.getString(R.string.download_default_text);
		String updateContent = "";
		if (tmpInit) {
			updateContent = res.getString(R.string.download_ing_1)
					+ "\n"
					+ apkName
					+ " : 0%";
		} else {
			updateContent = res.getString(R.string.download_craete_faild);
		}
		setLatestEventInfo(this,res.getString(R.string.app_name), updateContent, null);

		// Id 0 is used for every update, so one notification entry is replaced rather than
		// stacked.
		this.updateNotificationManager.notify(0, this.updateNotification);

		if (tmpInit) {
			new Thread(new updateRunnable()).start();
		} else {
			this.stopSelf();
		}
		
		// Not sticky: a killed process does not restart the service. An interrupted download
		// resumes only on the next explicit start, from the bytes already on disk.
		return START_NOT_STICKY;
	}
	
	/**
	 * message is obtained once per runnable and sent at most once. Its what starts as
	 * DOWNLOAD_COMPLETE and changes only on failure.
	 */
	class updateRunnable implements Runnable {
		Message message = updateHandler.obtainMessage();
		
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {

				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
    			
				// If the file is absent and createNewFile returns false, the file could not be
				// made. An existing partial file moves on to the MD5 check and a resumed download.
				if (!updateFile.exists() && !updateFile.createNewFile()) {
					message.what = CREATE_FILE_FAILD;
					updateHandler.sendMessage(message);
				} else {
					String currentMd5 = MD5.getFileMD5String(updateFile);
					
					// an already complete file is installed without downloading again
					if (md5.equals(currentMd5)) {
						updateHandler.sendMessage(message);
					} else {
						if (downloadUpdateFile(url,updateFile) > 0) {
							if (md5.equals(MD5.getFileMD5String(updateFile))) {
								updateHandler.sendMessage(message);
							} else {
								// A fully downloaded file with the wrong hash is deleted, so the
								// next attempt starts at byte 0 instead of resuming on top of bad
								// data.
								updateFile.delete();
								message.what = DOWNLOAD_FAIL;
								updateHandler.sendMessage(message);
							}
						}
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Appends to saveFile from its current length and updates the notification while reading. It
	 * returns the total length afterwards, meaning the bytes already present plus the bytes
	 * received. It throws on a 404 or an I/O error, and finally closes the connection and both
	 * streams in every case.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {

		int downDegree = 0;
		long downloadCount = saveFile.length();

		long allCount = downloadCount;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		RandomAccessFile fos = null;
		try {
			final URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();

			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			// resume a partial download
			if (downloadCount > 0) {
				// A 300000-byte partial file sends bytes=300000-, asking the server only for the
				// rest.
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ downloadCount + "-");
			}

			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			
			long tempCount = httpConnection.getContentLength();
			// With a range request the content length covers only the remaining bytes, so the
			// existing length is added back: 300000 on disk plus 700000 sent gives allCount
			// 1000000.
			allCount =  downloadCount +tempCount;
			
			// 416: the file on disk is already as long as the apk but wrong, so the next try starts afresh
			if (httpConnection.getResponseCode() == 416) {
				// After this delete, getInputStream on the 416 response throws, so the current
				// attempt still ends as DOWNLOAD_FAIL.
				saveFile.delete();
			}
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();

			fos = new RandomAccessFile(saveFile, "rw");
			// rw mode keeps the existing content, and seeking to the old end makes new bytes
			// append.
			fos.seek(downloadCount);

			long totalCount = downloadCount;
			byte[] buffer = new byte[1024 *4];
			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalCount += readsize;
				// The first chunk always updates the notification. After that it updates only when
				// the percentage minus one is greater than downDegree, which rises by one per
				// update. With allCount 1000000 and downDegree 5, 60000 bytes gives 6-1=5, so no
				// update; 70000 gives 7-1=6, so it updates.
				if(downDegree == 0 || (int) (totalCount * 100 / allCount)-1 > downDegree) {  
		            downDegree++;  
		            int progress = (int) (totalCount * 100 / allCount);
		            // Capped because an unknown content length of -1 can make allCount smaller
		            // than the bytes read.
		            if (progress >100) progress = 100;
		            
					String updateContent = this.getResources().getString(R.string.download_ing_1)
							+ "\n"
							+ apkName
							+ " : "
							+ progress
							+ "%";
					setLatestEventInfo(this, getResources().getString(R.string.download_ing_2),
							 updateContent, updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
		        }
			}
			return totalCount;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Built on the thread that created the service, so notification changes and stopSelf run there
	 * rather than on the worker.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// On success the notification opens the package installer view on the downloaded
				// file; installing still needs the user's tap.
				final Uri uri = Uri.fromFile(updateFile);
				
				final Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent
						.getActivity(UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				final String downloadFinish = getResources().getString(R.string.download_finish);
				final String finishText = apkName + " : " + downloadFinish;
				setLatestEventInfo(UpdateService.this,
						getResources().getString(R.string.app_name),
						finishText, updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

	    		stopSelf();
				
				break;
			case DOWNLOAD_FAIL:
				// On failure the notification points back to the game activity instead of the
				// installer.
				updateIntent = new Intent(UpdateService.this, AppActivity.class);
				updatePendingIntent = PendingIntent
						.getActivity(UpdateService.this, 0, updateIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				final String downloadFaild = getResources().getString(R.string.download_network_faild);
				setLatestEventInfo(UpdateService.this,
						getResources().getString(R.string.app_name),
						downloadFaild, updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				stopSelf();
				break;
			case CREATE_FILE_FAILD:
				updateIntent = new Intent(UpdateService.this, AppActivity.class);
				updatePendingIntent = PendingIntent
						.getActivity(UpdateService.this, 0, updateIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				final String craeteFaild = getResources().getString(R.string.download_craete_faild);
				setLatestEventInfo(UpdateService.this,
						getResources().getString(R.string.app_name),
						craeteFaild, updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);

				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Notification.setLatestEventInfo is gone since API 23: the notification is built again with
	 * its icon, ticker and sound, and the given title, text and intent.
	 */
	private void setLatestEventInfo(Context context, CharSequence title, CharSequence text, PendingIntent intent) {
		updateNotification = new Notification.Builder(context).setSmallIcon(updateNotification.icon)
				.setTicker(updateNotification.tickerText).setContentTitle(title).setContentText(text)
				.setContentIntent(intent).setDefaults(updateNotification.defaults).build();
	}

	/**
	 * Adding the separator stops a sibling such as a.apk2/x from passing the prefix test for
	 * folder a.apk. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// The service is start-only and does not support binding.
		return null;
	}
}
