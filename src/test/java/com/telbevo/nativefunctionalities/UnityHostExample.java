/*
 * Plays one game session against MainActivity from start to end in a single test, printing what
 * each plug-in call produced instead of asserting it. It launches the activity through the
 * package's launch intent, then calls the static methods in the order a game might: toast, shares,
 * loading dialog, WebView, alert, notification, a share for result and a screenshot. Later steps
 * depend on earlier ones, since the alert's answer goes to the object named in the preceding
 * showWebView call.
 */
package com.telbevo.nativefunctionalities;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/**
 * The start: does Unity's part and no more. It launches MainActivity as the launcher would and
 * calls the plug-in's static methods as a game's C# script would. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample
{
	@Test
	public void playGame() throws Exception
	{
		// Sends Android log output to standard output next to the printed lines, including the
		// messages meant for the game under the Unity tag.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the app's own launcher activity, as tapping its icon would.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		System.out.println("launched: " + launch.getComponent().getClassName());
		
		MainActivity.showMessage("Level complete!");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		
		MainActivity.shareText("My score", "I scored 420 points");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// Prints the chooser's title and the extras of the send intent it wraps.
		System.out.println("started: " + chooser.getStringExtra(Intent.EXTRA_TITLE) + " " + chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getExtras());
		// Nothing is installed for these targeted shares here, so each one prints its
		// not-installed toast.
		MainActivity.shareTextFB("My score", "I scored 420 points");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		MainActivity.shareTextWA("My score", "I scored 420 points");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		MainActivity.shareTextTwitter("My score", "I scored 420 points");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("isAppInstalled(com.whatsapp): " + MainActivity.isAppInstalled("com.whatsapp"));
		System.out.println("isAppInstalled(own package): " + MainActivity.isAppInstalled(context.getPackageName()));
		
		MainActivity.showLoading("Saving", "Uploading your score");
		ShadowProgressDialog loading = shadowOf((ProgressDialog) ShadowProgressDialog.getLatestDialog());
		System.out.println("loading: " + loading.getTitle() + " / " + loading.getMessage());
		MainActivity.dismissLoading();
		
		MainActivity.showWebView("https://example.com/news", "NewsPanel");
		ShadowWebView web = shadowOf(MainActivity.mainWebView);
		// The WebView reports GONE right after loading, then VISIBLE after showWebView() and
		// INVISIBLE after hideWebView().
		System.out.println("webview loaded: " + web.getLastLoadedUrl() + ", visibility " + MainActivity.mainWebView.getVisibility());
		MainActivity.showWebView();
		System.out.println("webview shown: visibility " + MainActivity.mainWebView.getVisibility());
		// The link is handed to NewsPanel and appears in the log, not in a printed line.
		web.getWebViewClient().shouldOverrideUrlLoading(MainActivity.mainWebView, "webview://closeNews");
		MainActivity.hideWebView();
		System.out.println("webview hidden: visibility " + MainActivity.mainWebView.getVisibility());
		
		MainActivity.showAlertDialog("Quit?", "Leave the game?", "Yes", "No", false);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
		// The yes answer is logged for NewsPanel, the object from the last showWebView call.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		
		MainActivity.SetNotification(7, 60000, "Come back!", "Your energy is full", "app_icon", "app_icon", context.getPackageName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		// Firing the alarm now skips the 60000 ms, or one minute, delay, and idling the main
		// looper then delivers the broadcast that posts notification 7.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(7);
		System.out.println("notification 7: " + posted.extras.getString(Notification.EXTRA_TITLE) + " / " + posted.extras.getString(Notification.EXTRA_TEXT) + ", tap opens " + shadowOf(posted.contentIntent).getSavedIntent());
		MainActivity.CancelNotification(7);
		// Cancelling removes the posted notification, so the count printed is 0.
		System.out.println("after cancel: " + shadowOf(notifications).size() + " notification(s)");
		
		MainActivity.GPlusShare("New record!", "https://example.com/game");
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		System.out.println("started for result, request code " + share.requestCode + ": " + share.intent + " " + share.intent.getExtras());
		
		String path = MainActivity.takeScreenshot("highscore");
		// Prints the path and the size in bytes of the JPEG written.
		System.out.println("screenshot: " + path + " (" + new File(path).length() + " bytes)");
	}
}
