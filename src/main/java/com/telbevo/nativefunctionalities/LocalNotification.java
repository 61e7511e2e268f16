/*
 * Schedules a notification with AlarmManager and, when the alarm's broadcast comes back to this
 * same receiver, builds and posts it. SetNotification packs every field the notification needs
 * into the alarm's intent as extras, so onReceive works only from that intent and the class keeps
 * no state of its own. CancelNotification finds the alarm again by its id and also removes a
 * notification already posted under that id.
 */
package com.telbevo.nativefunctionalities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

/**
 * Schedules local notifications through AlarmManager and posts them when the alarm's broadcast
 * arrives. The id is the alarm's request code and the notification's id.
 */
public class LocalNotification extends BroadcastReceiver
{
	/**
	 * Needs UnityPlayer.currentActivity to be set, which the hosting activity's onCreate does.
	 * delay is in milliseconds from now, so 30000 fires about 30 seconds later.
	 */
	public static void SetNotification(int id, long delay, String title, String message, String largIconRes, String smallIconRes, String bundle)
	{
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = new Intent(activity, LocalNotification.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("largIconRes", largIconRes);
		intent.putExtra("smallIconRes", smallIconRes);
		intent.putExtra("bundle", bundle);
		
		// A later call with the same id replaces the pending alarm
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Elapsed-realtime time counts time spent asleep, and the wakeup type wakes the device to
		// deliver the broadcast.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
	}
	
	public static void CancelNotification(int id)
	{
		Activity activity = UnityPlayer.currentActivity;
		// PendingIntents match on request code and intent component, not on extras, so this bare
		// intent finds the alarm that SetNotification scheduled with the same id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, new Intent(activity, LocalNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int id = intent.getIntExtra("id", 0);
		
		// The icons are named as the game names them, and looked up among the app's drawables
		Resources res = context.getResources();
		// getIdentifier returns 0 when no drawable has that name.
		int smallIcon = res.getIdentifier(intent.getStringExtra("smallIconRes"), "drawable", context.getPackageName());
		int largeIcon = res.getIdentifier(intent.getStringExtra("largIconRes"), "drawable", context.getPackageName());
		
		// Tapping the notification opens the app named by bundle
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("bundle"));
		// Using the id as request code keeps each notification's tap intent apart from the
		// others'.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification.Builder(context)
			.setContentTitle(intent.getStringExtra("title"))
			.setContentText(intent.getStringExtra("message"))
			.setSmallIcon(smallIcon)
			.setLargeIcon(BitmapFactory.decodeResource(res, largeIcon))
			.setContentIntent(contentIntent)
			.setAutoCancel(true)
			.build();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting under an id that is already shown replaces that notification.
		notificationManager.notify(id, notification);
	}
}
