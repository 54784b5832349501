/*
 * Shows the notification that a fired alarm carries and keeps the stored notification records in
 * step. The on/off flag is kept in the NotificationState preferences, and each alarm's record is
 * kept in NotificationInfo under its preferencesID. AppActivity also calls showNotification
 * directly for notifications that need no alarm.
 */
package com.es.mengmobile.lota;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.es.mengmobile.lota.qmzs.R;

/**
 * Takes the alarms that AppActivity.setNotificationWithTime sets and shows their notification,
 * unless the game turned notifications off.
 */
public class MsgReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no stored flag, notifications count as on.
		boolean visible = context.getSharedPreferences(AppActivity.NotificationStateFileName,
				Context.MODE_PRIVATE).getBoolean(AppActivity.NOTIFICATION_VISIBLE_KEY, true);
		if (visible) {
			showNotification(context, intent.getStringExtra("tickerText"), intent.getStringExtra("title"),
					intent.getStringExtra("content"), intent.getIntExtra("notifiID", 0));
		}
		// a one-shot alarm is spent: its record is cleared
		if (!"true".equals(intent.getStringExtra("isRepeatStr"))) {
			// Runs whether or not anything was shown, so a one-shot alarm muted by the flag is
			// still forgotten. commit writes before onReceive returns.
			context.getSharedPreferences(AppActivity.NotificationInfoFileName, Context.MODE_PRIVATE).edit()
					.remove(String.valueOf(intent.getIntExtra("preferencesID", 0))).commit();
		}
	}

	/**
	 * notifiID is both the notification id and the PendingIntent request code, so a later
	 * notification with the same id replaces the one on screen. Tapping it brings AppActivity
	 * forward, and auto-cancel then removes it.
	 */
	static void showNotification(Context context, String tickerText, String title, String content, int notifiID) {
		Intent open = new Intent(context, AppActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon_n)
				.setTicker(tickerText).setContentTitle(title).setContentText(content)
				.setContentIntent(PendingIntent.getActivity(context, notifiID, open, 0))
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true).build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(notifiID, notification);
	}
}
