/*
 * Drives MainActivity's static plug-in methods under Robolectric and checks what each leaves
 * behind on the Android side: toasts, started activities, dialogs, the WebView, scheduled alarms,
 * posted notifications and written files. Messages meant for the game are read back from the log
 * under the "Unity" tag, where UnityPlayer.UnitySendMessage writes them as object.method(message).
 * Each test gets a freshly built activity, and the static methods act on it, since the intents
 * they start show up on that activity's shadow.
 */
package com.telbevo.nativefunctionalities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private MainActivity activity;

	@Before
	public void launch()
	{
		// The WebView is kept in a static field, which outlives each test's activity
		MainActivity.mainWebView = null;
		// setup() runs the activity through create, start and resume, so it is the foreground
		// activity that the static methods use.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the newest Unity message, and with none logged, get(-1) throws. For example, object
	 * Menu, method AlertCallback and message yes read back as Menu.AlertCallback(yes).
	 */
	private String lastUnityMessage()
	{
		// Dialog buttons hand their clicks on through the main looper
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void showMessageShowsLongToast()
	{
		MainActivity.showMessage("Level up");
		assertEquals("Level up", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void shareTextStartsChooserWithSubjectAndBody()
	{
		MainActivity.shareText("Score", "I got 10");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals("text/plain", send.getType());
		assertEquals("Score", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I got 10", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void targetedShareWithAppMissingShowsToast()
	{
		// With none of the target packages installed, each targeted share shows its own toast and
		// starts nothing.
		MainActivity.shareTextFB("s", "b");
		assertEquals("Facebook app not installed", ShadowToast.getTextOfLatestToast());
		MainActivity.shareTextWA("s", "b");
		assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
		MainActivity.shareTextTwitter("s", "b");
		assertEquals("Twitter not installed", ShadowToast.getTextOfLatestToast());
		// This is checked after all three calls, so none of them started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void targetedShareWithAppInstalledLimitsChooserToIt() throws Exception
	{
		ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("text/plain");
		// Registers two activities that accept ACTION_SEND of text/plain, one in the target
		// package and one elsewhere, so the chooser has something to leave out.
		for (ComponentName component : new ComponentName[] { whatsapp, mail })
		{
			shadowOf(activity.getPackageManager()).addActivityIfNotPresent(component);
			shadowOf(activity.getPackageManager()).addIntentFilterForActivity(component, filter);
		}
		assertTrue(MainActivity.isAppInstalled("com.whatsapp"));
		assertFalse(MainActivity.isAppInstalled("com.facebook.katana"));

		MainActivity.shareTextWA("Score", "I got 10");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(whatsapp, send.getComponent());
		assertEquals("I got 10", send.getStringExtra(Intent.EXTRA_TEXT));
		// The wrapped intent is pinned to the target component, and no other app is offered as an
		// extra choice.
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
	}

	@Test
	public void loadingShowsGivenTextsUntilDismissed() throws Exception
	{
		MainActivity.showLoading("Saving", "Uploading your score");
		ProgressDialog dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Saving", shadowOf(dialog).getTitle());
		assertEquals("Uploading your score", shadowOf(dialog).getMessage());
		// The dialog is not cancelable, so back does not close it.
		assertFalse(shadowOf(dialog).isCancelable());
		MainActivity.dismissLoading();
		assertFalse(dialog.isShowing());

		// Unity calls in from its own thread, which has no looper
		Throwable[] thrown = new Throwable[1];
		Thread game = new Thread(() ->
		{
			MainActivity.showLoading("Loading", "Level 2");
			MainActivity.dismissLoading();
		});
		game.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
		game.start();
		game.join();
		// The game thread has joined, but the work it posted to the main thread runs only once the
		// main looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(thrown[0]);
		dialog = (ProgressDialog) ShadowProgressDialog.getLatestDialog();
		assertEquals("Level 2", shadowOf(dialog).getMessage());
		// Both calls took effect in order: the latest dialog shows the second text and is already
		// dismissed.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void webViewLoadsHiddenThenShowsHidesAndSendsLinks()
	{
		MainActivity.showWebView("https://example.com/offers", "Shop");
		WebView web = MainActivity.mainWebView;
		assertEquals("https://example.com/offers", shadowOf(web).getLastLoadedUrl());
		// The page loads while the view stays GONE, until the game asks to show it.
		assertEquals(View.GONE, web.getVisibility());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Finishing the page is what makes the background transparent.
		client.onPageFinished(web, "https://example.com/offers");
		assertEquals(Color.TRANSPARENT, shadowOf(web).getBackgroundColor());
		assertTrue(client.shouldOverrideUrlLoading(web, "webview://buyCoins"));
		assertEquals("Shop.webViewCallback(buyCoins)", lastUnityMessage());

		MainActivity.showWebView();
		assertEquals(View.VISIBLE, web.getVisibility());
		MainActivity.hideWebView();
		// hideWebView leaves the view INVISIBLE, not GONE as it was at load.
		assertEquals(View.INVISIBLE, web.getVisibility());
	}

	@Test
	public void alertDialogSendsAnswers()
	{
		// Answers go to the game object named in the last showWebView call, so one is set first.
		MainActivity.showWebView("about:blank", "Menu");
		MainActivity.showAlertDialog("Quit?", "Leave now?", "Yes", "No", false);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit?", shadowOf(alert).getTitle());
		assertEquals("Leave now?", shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Menu.AlertCallback(yes)", lastUnityMessage());

		MainActivity.showAlertDialog("Quit?", "Leave now?", "Yes", "No", false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals("Menu.AlertCallback(no)", lastUnityMessage());
	}

	@Test
	public void alertDialogWithTextFieldSendsTextAndLeavesOutEmptyLabel()
	{
		MainActivity.showWebView("about:blank", "Menu");
		MainActivity.showAlertDialog("Promo", "Enter your code", "OK", "", true);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// An empty label leaves that button out of sight.
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		((EditText) shadowOf(alert).getView()).setText("FREE100");
		// The last argument true adds an EditText as the dialog's view, and its text is what the
		// positive button sends.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Menu.PromoCallback(FREE100)", lastUnityMessage());
	}

	@Test
	public void notificationIsPostedWhenAlarmFires() throws Exception
	{
		MainActivity.SetNotification(5, 30000, "Energy full", "Come back and play", "app_icon", "app_icon", activity.getPackageName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The delay is added to elapsed realtime, and the check holds only while the test clock
		// stays still between the call and the read.
		assertEquals(SystemClock.elapsedRealtime() + 30000, alarm.triggerAtTime);

		// Firing the alarm's PendingIntent sends the broadcast at once, without waiting out the
		// delay, and idling the main looper delivers it to the receiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
		assertEquals("Energy full", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Come back and play", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()), posted.getSmallIcon().getResId());
		// A nonzero id shows that the app_icon drawable was found by name.
		assertTrue(posted.getSmallIcon().getResId() != 0);
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		// Since the package passed was the app's own, tapping opens its launcher activity,
		// MainActivity.
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void cancelNotificationRemovesAlarmAndPostedNotification() throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
		MainActivity.SetNotification(5, 30000, "Energy full", "Come back", "app_icon", "app_icon", activity.getPackageName());
		MainActivity.CancelNotification(5);
		// Cancelling before the alarm fires leaves nothing scheduled.
		assertNull(alarms.getNextScheduledAlarm());

		MainActivity.SetNotification(5, 30000, "Energy full", "Come back", "app_icon", "app_icon", activity.getPackageName());
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications.size());
		MainActivity.CancelNotification(5);
		// Cancelling after the alarm fired removes the posted notification as well.
		assertEquals(0, notifications.size());
	}

	@Test
	public void gPlusShareStartsShareForResult()
	{
		MainActivity.GPlusShare("New record", "https://example.com/game");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The share is started for a result with request code 0, with the text in EXTRA_TEXT and
		// the link as the intent's data.
		assertEquals(0, started.requestCode);
		assertEquals(Intent.ACTION_SEND, started.intent.getAction());
		assertEquals("text/plain", started.intent.getType());
		assertEquals("New record", started.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://example.com/game", started.intent.getData().toString());
	}

	@Test
	public void takeScreenshotWritesJpegOfWindow() throws Exception
	{
		String path = MainActivity.takeScreenshot("shot");
		// The file goes to the root of external storage, named after the argument plus .jpg.
		assertEquals(Environment.getExternalStorageDirectory() + "/shot.jpg", path);
		byte[] jpeg = Files.readAllBytes(new File(path).toPath());
		// FF D8 is the start-of-image marker that every JPEG file begins with.
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, new byte[] { jpeg[0], jpeg[1] });
	}
}
