/*
 * Catches uncaught exceptions on any thread, writes a text report and then passes control on. init
 * records device details and puts this handler in front of whatever default handler was already
 * set. uncaughtException first saves the report, then calls that earlier handler or, if there was
 * none, kills the process. The report holds the crash time, Android version, game version,
 * manufacturer, model, UUID and stack trace. It goes to a .log file in the crash folder, which
 * CrashFileUploader later sends.
 */
package com.dh.mobile.crash.handler;

import android.content.Context;
import android.os.Build;

import com.dh.mobile.crash.CrashManager;
import com.dh.mobile.crash.util.Constants;
import com.dh.mobile.crash.util.FileUtil;
import com.dh.mobile.crash.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler crashHandlerInstance = null;
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	private static Context mContext = null;
	private static String androidVersion = "";
	private static String manufacturer = "";
	private static String model = "";

	public static CrashHandler getInstance() {
		if (crashHandlerInstance == null) {
			crashHandlerInstance = new CrashHandler();
		}
		return crashHandlerInstance;
	}

	public void init(Context ctx) {
		mContext = ctx;
		androidVersion = Build.VERSION.RELEASE;
		manufacturer = Build.MANUFACTURER;
		model = android.os.Build.MODEL;
		// Keeping the previous handler before replacing it lets the existing crash handling still
		// run after the report is written.
		this.uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		cacthException(ex);
		if (uncaughtExceptionHandler != null) {
			uncaughtExceptionHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private void cacthException(Throwable ex) {

		String NL = "\r\n";
		StringBuilder sb = new StringBuilder();

		String crashTime = "CrashTime:" + Util.getCurrentTime();
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);

		String log = info.toString();
		String crashLog = "CrashLog:" + NL + log;
		printWriter.close();

		sb.append(crashTime).append(NL);
		sb.append("AndroidVersion:" + androidVersion).append(NL);
		sb.append("GameVersion:" + CrashManager.GameVersion).append(NL);
		sb.append("Manufacturer:" + manufacturer).append(NL);
		sb.append("Model:" + model).append(NL);
		sb.append("UUID:" + CrashManager.UUID).append(NL);
		sb.append(crashLog).append(NL);

		// The name joins the game version, the UUID and a date string. saveAsFile appends, so
		// crashes that get the same name end up in one file.
		String filename = "version_" + CrashManager.GameVersion + "_uuid_" + CrashManager.UUID + "_time_" + Util.getDateString();
		if (Constants.DEBUG) {
			System.err.println("dump===" + sb.toString());
		}
		FileUtil.getInstance().saveAsFile(mContext, sb.toString(), filename, false);
		// In debug mode, a second copy goes to external storage.
		if (Constants.DEBUG) {
			FileUtil.getInstance().saveAsFile(mContext, sb.toString(), filename, true);
		}

	}

}
