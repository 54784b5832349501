// Stand-in for the game's Lua side (the Lua engine is not rebuilt here). Robolectric plays
// Android: the app starts from its manifest as a device would, then each line of the script is a
// static call into the app, made the way cocos2d-x's Lua bridge makes it, and what the app did is
// printed after it. Usage: LuaScriptRunner SCRIPT (one `Class.method arg ...` a line).
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.es.mengmobile.lota.AppActivity;
import com.galvirix.sdk.service.LocalService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Stands in for the Lua side: each script line becomes a reflective static call, made on the test
 * thread rather than the GL thread where the game's Lua code runs, and settle then starts the
 * services that the call asked for and prints what changed.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaScriptRunner {
	private static ServiceController<LocalService> localService;
	private static ActivityController<AppActivity> game;

	private int toasts, broadcasts;
	private boolean finishing, killed;
	private List<View> views = new ArrayList<View>();
	private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

	public static void main(String[] args) {
		System.setProperty("lua.script", args[0]);
		Result result = new JUnitCore().run(LuaScriptRunner.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Robolectric's main thread and LocalService's timer would keep the JVM alive
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The device's part of a start: external storage mounted, LocalService created and started
	 * with its binder handed for bindService, then the launcher activity created, started and
	 * resumed. Robolectric has already made the manifest's application.
	 */
	public static AppActivity startApp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		localService = Robolectric.buildService(LocalService.class).create().startCommand(0, 0);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class),
				localService.get().onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		game = Robolectric.buildActivity(AppActivity.class, launch).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return game.get();
	}

	public static void stopApp() {
		game.pause().stop().destroy();
		localService.destroy();
	}

	/**
	 * The device's part for each service that the app started since: the running LocalService
	 * gets the start, any other service is created and started.
	 */
	public static List<Intent> startServices() throws ReflectiveOperationException {
		List<Intent> started = new ArrayList<Intent>();
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			started.add(intent);
			Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			if (service == LocalService.class) {
				localService.withIntent(intent).startCommand(0, 0);
			} else {
				Robolectric.buildService(service, intent).create().startCommand(0, 0);
			}
		}
		return started;
	}

	@Test
	public void run() throws Exception {
		System.out.println("== start");
		startApp();
		report();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("lua.script")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("== " + line);
			try {
				System.out.println("-> " + call(line));
			} catch (InvocationTargetException e) {
				System.out.println("!! " + e.getCause());
			} catch (Exception e) {
				System.out.println("!! " + e);
			}
			settle();
		}
		settle();
		System.out.println("== stop");
		stopApp();
	}

	/** The wait after a call: the services that it started work during it, so their outcome is in its report. */
	private void settle() throws Exception {
		try {
			shadowOf(Looper.getMainLooper()).idle();
			printServices();
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			System.out.println("!! " + e);
		}
		report();
	}

	private static Object call(String line) throws Exception {
		List<String> words = split(line);
		String name = words.get(0);
		int dot = name.lastIndexOf('.');
		// The class is looked up under this one fixed package, while the cocos2d-x bridge takes a
		// full class name from the Lua side.
		Class<?> klass = Class.forName("com.es.mengmobile.lota." + name.substring(0, dot));
		// The first public method with this name and argument count is called; getMethods returns
		// methods in no set order, and there is no signature string to choose among overloads as
		// the bridge's callStaticMethod has.
		for (Method method : klass.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name.substring(dot + 1)) && types.length == words.size() - 1) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String word = words.get(i + 1);
					// Words for other parameter types pass as raw strings, so a parameter that
					// cannot take a String, such as long or double, makes invoke throw, and run
					// prints that as an error.
					values[i] = types[i] == int.class ? Integer.valueOf(word)
							: types[i] == float.class ? Float.valueOf(word)
							: types[i] == boolean.class ? Boolean.valueOf(word) : word;
				}
				// Because the receiver is null, an instance method throws, and a void method
				// returns null, which run prints as "-> null".
				return method.invoke(null, values);
			}
		}
		throw new NoSuchMethodException(name + " with " + (words.size() - 1) + " arguments");
	}

	/** Words split at spaces; a quoted word may hold spaces, and \" stands for a quote in it. */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = null;
		boolean quoted = false, escaped = false;
		for (char c : line.toCharArray()) {
			if (escaped || (c == '\\' && quoted)) {
				if (escaped) {
					word.append(c);
				}
				escaped = !escaped;
			} else if (c == '"') {
				quoted = !quoted;
				if (word == null) {
					word = new StringBuilder();
				}
			} else if (c == ' ' && !quoted) {
				if (word != null) {
					words.add(word.toString());
				}
				word = null;
			} else {
				(word == null ? word = new StringBuilder() : word).append(c);
			}
		}
		if (word != null) {
			words.add(word.toString());
		}
		return words;
	}

	/** Prints what the app did since the last report. */
	private void report() throws ReflectiveOperationException {
		Application app = RuntimeEnvironment.getApplication();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
		}
		List<Intent> activities = new ArrayList<Intent>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			activities.add(0, intent); // the latest comes first
		}
		for (Intent intent : activities) {
			System.out.println("   activity: " + describe(intent));
		}
		printServices();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			System.out.println("   broadcast: " + describe(sent.get(broadcasts)));
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			if (seen.add(notification)) {
				System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (seen.add(alarm)) {
				System.out.println("   alarm: at " + alarm.triggerAtTime + " every " + alarm.interval + " -> "
						+ describe(shadowOf(alarm.operation).getSavedIntent()));
			}
		}
		// the views that the app put over the game view
		List<View> over = new ArrayList<View>();
		ViewGroup content = game.get().findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			if (view != game.get().mGLSurfaceView) {
				if (!views.contains(view)) {
					System.out.println("   view: " + describe(view));
				}
				over.add(view);
			}
		}
		for (View view : views) {
			if (!over.contains(view)) {
				System.out.println("   view gone: " + describe(view));
			}
		}
		views = over;
		if (!finishing && game.get().isFinishing()) {
			finishing = true;
			System.out.println("   game: activity finishing");
		}
		if (!killed && ShadowProcess.wasKilled(Process.myPid())) {
			killed = true;
			System.out.println("   game: process killed");
		}
	}

	private static void printServices() throws ReflectiveOperationException {
		for (Intent intent : startServices()) {
			System.out.println("   service: " + describe(intent));
		}
	}

	private static String describe(View view) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		String text = view.getClass().getSimpleName() + " at " + params.leftMargin + "," + params.topMargin
				+ " size " + params.width + "x" + params.height;
		return view instanceof WebView ? text + " " + shadowOf((WebView) view).getLastLoadedUrl() : text;
	}

	private static String describe(Intent intent) {
		StringBuilder sb = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			sb.append(' ').append(intent.getData());
		}
		if (intent.getComponent() != null) {
			sb.append(' ').append(intent.getComponent().getShortClassName());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				sb.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		return sb.toString();
	}
}
