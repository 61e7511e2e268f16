/*
 * Static bridge methods that Unity scripts call to reach Android features: toasts, text sharing
 * through a chooser or one chosen app, progress and alert dialogs, a full-screen WebView, local
 * notifications, Google+ sharing and screenshots. Every method works through
 * UnityPlayer.currentActivity, and those that touch views post their work with runOnUiThread so
 * they can be called from Unity's thread. Results go back to Unity by UnitySendMessage to the
 * object name held in webViewObjName; alert callbacks use the same name, which only
 * showWebView(url, objName) sets. The WebView and the progress dialog live in static fields so
 * that later calls can reuse, show, hide or dismiss them.
 */
package com.telbevo.nativefunctionalities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity
{
	/**
	 * Created once by showWebView(url, objName) and null until then; showWebView(), hideWebView()
	 * and later showWebView(url, objName) calls check it before use.
	 */
	public static WebView mainWebView;
	private static String viewUrl;
	/**
	 * Target object for every UnitySendMessage in this class, including the alert callbacks, so
	 * showWebView(url, objName) has to run before those messages have a named receiver.
	 */
	private static String webViewObjName;
	
	public static void showMessage(final String message)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(UnityPlayer.currentActivity.getBaseContext(), message, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Lets the user pick any app that accepts text/plain, with no filtering.
	 */
	public static void shareText(String subject, String body)
	{
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	/**
	 * Queries every activity that handles a text/plain ACTION_SEND and builds an explicit intent
	 * for each one in the Facebook package. For example, if that package exposes two share
	 * activities, the first becomes the chooser's main intent and the second is offered through
	 * EXTRA_INITIAL_INTENTS. If the package is installed but no activity matches, nothing starts
	 * and no message is shown.
	 */
	public static void shareTextFB(String subject, String body)
	{
		List<Intent> targetShareIntents = new ArrayList<Intent>();  
		String packageTarget = "com.facebook.katana";
		if(isAppInstalled(packageTarget))
    	{
		    Intent sharingIntent = new Intent(Intent.ACTION_SEND);  
		    sharingIntent.setType("text/plain");
		
		    final PackageManager packageManager = UnityPlayer.currentActivity.getBaseContext().getPackageManager();  
		    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(sharingIntent, 0);
		
			Intent intent1;
			for (int i = 0; i < resolveInfoList.size(); i++)
			{
				ResolveInfo resInfo = resolveInfoList.get(i);  
				String packageName = resInfo.activityInfo.packageName;
				// A substring test, so any package whose name contains the target string is kept
				// as well.
				if(packageName.contains(packageTarget))
				{
				  	intent1 = new Intent();
					intent1.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
					intent1.setAction(Intent.ACTION_SEND);
					intent1.setType("text/plain");
				
					intent1.putExtra(Intent.EXTRA_TEXT, body);
					intent1.putExtra(Intent.EXTRA_SUBJECT, subject);
					
					// The component set above already fixes the target; setPackage limits it to
					// the same package as well.
					intent1.setPackage(packageName);
					targetShareIntents.add(intent1);
				}  
			}  
			
			 if (!targetShareIntents.isEmpty())
			 {  
				// remove(0) takes the first intent out of the list, so it is not offered twice,
				// once as the base and again as an initial intent.
				final Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");  
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));  
				
				UnityPlayer.currentActivity.startActivity(chooserIntent);
			 }  
		} else
		{
			showMessage("Facebook app not installed");
		}
	}
	
	/**
	 * Same steps as shareTextFB, filtered on the WhatsApp package.
	 */
	public static void shareTextWA(String subject, String body)
	{
		List<Intent> targetShareIntents = new ArrayList<Intent>();  
		String packageTarget = "com.whatsapp";
		if(isAppInstalled(packageTarget))
    	{
		    Intent sharingIntent = new Intent(Intent.ACTION_SEND);  
		    sharingIntent.setType("text/plain");
		
		    final PackageManager packageManager = UnityPlayer.currentActivity.getBaseContext().getPackageManager();  
		    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(sharingIntent, 0);
		
			Intent intent1;
			for (int i = 0; i < resolveInfoList.size(); i++)
			{
				ResolveInfo resInfo = resolveInfoList.get(i);  
				String packageName = resInfo.activityInfo.packageName;
				if(packageName.contains(packageTarget))
				{
				  	intent1 = new Intent();
					intent1.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
					intent1.setAction(Intent.ACTION_SEND);
					intent1.setType("text/plain");
				
					intent1.putExtra(Intent.EXTRA_TEXT, body);
					intent1.putExtra(Intent.EXTRA_SUBJECT, subject);
					
					intent1.setPackage(packageName);
					targetShareIntents.add(intent1);
				}  
			}  
			
			 if (!targetShareIntents.isEmpty())
			 {  
				final Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");  
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));  
				
				UnityPlayer.currentActivity.startActivity(chooserIntent);
			 }  
		} else
		{
			showMessage("Whatsapp not installed");
		}
	}
	
	/**
	 * Same steps as shareTextFB, filtered on the Twitter package.
	 */
	public static void shareTextTwitter(String subject, String body)
	{
		List<Intent> targetShareIntents = new ArrayList<Intent>();  
		String packageTarget = "com.twitter.android";
		if(isAppInstalled(packageTarget))
    	{
		    Intent sharingIntent = new Intent(Intent.ACTION_SEND);  
		    sharingIntent.setType("text/plain");
		
		    final PackageManager packageManager = UnityPlayer.currentActivity.getBaseContext().getPackageManager();  
		    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(sharingIntent, 0);
		
			Intent intent1;
			for (int i = 0; i < resolveInfoList.size(); i++)
			{
				ResolveInfo resInfo = resolveInfoList.get(i);  
				String packageName = resInfo.activityInfo.packageName;
				if(packageName.contains(packageTarget))
				{
				  	intent1 = new Intent();
					intent1.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
					intent1.setAction(Intent.ACTION_SEND);
					intent1.setType("text/plain");
				
					intent1.putExtra(Intent.EXTRA_TEXT, body);
					intent1.putExtra(Intent.EXTRA_SUBJECT, subject);
					
					intent1.setPackage(packageName);
					targetShareIntents.add(intent1);
				}  
			}  
			
			 if (!targetShareIntents.isEmpty())
			 {  
				final Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");  
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));  
				
				UnityPlayer.currentActivity.startActivity(chooserIntent);
			 }  
		} else
		{
			showMessage("Twitter not installed");
		}
	}
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a package that is not installed; only
	 * that exception is turned into false.
	 */
	public static boolean isAppInstalled(String packageName)
	{
    	try
    	{
        	UnityPlayer.currentActivity.getBaseContext().getPackageManager().getApplicationInfo(packageName, 0);
        	return true;
    	} catch (PackageManager.NameNotFoundException e)
    	{
        	return false;
    	}
	}
	
	/**
	 * Holds only the latest dialog; a second showLoading replaces the reference, so dismissLoading
	 * then closes only the newest one.
	 */
	private static ProgressDialog progress;
	public static void showLoading(final String header, final String msg)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				progress=new ProgressDialog(UnityPlayer.currentActivity);
				progress.setTitle(header);
				progress.setMessage(msg);
				// The back key cannot close it, so dismissLoading is the way to remove it.
				progress.setCancelable(false);
				progress.show();
			}
		});
	}
	
	public static void dismissLoading()
	{
		// Posted like showLoading, so that it runs after the dialog it closes is made
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(progress!=null) progress.dismiss();
			}
		});
	}
	
	public static void showWebView(String url, String objName)
	{
		Log.d("setupViewStatic","setupViewStatic");
		// Both fields are updated even when the WebView already exists, but in that case the new
		// url is not loaded; the view is only brought forward and shown.
		viewUrl = url;
		webViewObjName = objName;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mainWebView!=null)
				{
					mainWebView.bringToFront();
					mainWebView.setVisibility(View.VISIBLE);
					return;
				}
				
				/* Create an Instance of the LinearLayout, as a new subview */
				LinearLayout layout = new LinearLayout(UnityPlayer.currentActivity);
				layout.setOrientation(LinearLayout.VERTICAL);

				// addContentView places the layout on top of the Unity content already in the
				// window.
				UnityPlayer.currentActivity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				/* Create an Instance of the WebView */
				mainWebView = new WebView(UnityPlayer.currentActivity);
				/* Add the WebView, which will appear in the former layout, filling the windows completely */
				layout.addView(mainWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

				/* Configure the WebView */
				final WebSettings webSettings = mainWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				// The custom client sends link clicks to Unity instead of letting the page
				// navigate.
				mainWebView.setWebViewClient(new myCustomViewClient());

				mainWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

				// Passing true also clears cached files on disk, so a newly created view starts
				// without cached content.
				mainWebView.clearCache(true);
				/* Keep the WebView hidden while the requested URL loads */
				mainWebView.setVisibility(View.GONE);
				// Loading does not reveal the view; it stays GONE until showWebView() with no
				// arguments is called.
				mainWebView.loadUrl(viewUrl);
			}
		}
		);
	}

	/**
	 * Turns link clicks into Unity messages and makes the background transparent after the first
	 * page load.
	 */
	public static class myCustomViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String findStr= "webview://";
			int lastIndex= url.lastIndexOf(findStr);
			String targetUrl= lastIndex < 0 ? url : url.substring(lastIndex + findStr.length());
			
			System.out.println("clicked on url ::"+ targetUrl);
			UnityPlayer.UnitySendMessage(webViewObjName, "webViewCallback", targetUrl);
			  
			// Returning true stops the WebView from following the link itself, so every clicked
			// link goes only to webViewCallback.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// isLoading is never set back to true, so only the first page load to finish changes
			// the background.
			if (isLoading)
			{
				mainWebView.setBackgroundDrawable(null);
				mainWebView.setBackgroundColor(Color.TRANSPARENT); // 0 represent for alpha value
				isLoading = false;
			}
			super.onPageFinished(view, url);
		}
	}
	
	private static boolean isLoading = true;
	/**
	 * Reveals an existing WebView without creating one; if showWebView(url, objName) has not run
	 * yet, it does nothing.
	 */
	public static void showWebView()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mainWebView!=null)
				{
					mainWebView.bringToFront();
					mainWebView.setVisibility(View.VISIBLE);
				}
			}
		}
		);
	}
	
	/**
	 * INVISIBLE keeps the loaded page, so a later showWebView() shows it again without reloading.
	 */
	public static void hideWebView()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(mainWebView!=null)
				{
					mainWebView.setVisibility(View.INVISIBLE);
				}
			}
		}
		);
		
		
	}
	
	/**
	 * Each button is added only when its label is non-empty, so passing two empty labels gives a
	 * dialog with no buttons. No cancel listener is set, so closing the dialog without a button
	 * sends nothing to Unity.
	 */
	public static void showAlertDialog(final String title, final String msg, final String yes, final String no, final boolean hasTextfield)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Created even when hasTextfield is false so that the click handler can always
				// refer to it.
				final EditText edittext = new EditText(UnityPlayer.currentActivity);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
				alertDialogBuilder.setTitle(title);
				alertDialogBuilder.setMessage(msg);
				
				if(hasTextfield)
				{
					alertDialogBuilder.setView(edittext);
				}
				
				if(!yes.isEmpty())
				{
					
					alertDialogBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,int id)
						{
							// With a text field, the positive button returns the typed text
							// through PromoCallback instead of the fixed "yes".
							if(hasTextfield)
								UnityPlayer.UnitySendMessage(webViewObjName, "PromoCallback", edittext.getText().toString());
							else
								UnityPlayer.UnitySendMessage(webViewObjName, "AlertCallback", "yes");
							
							dialog.cancel();
						}
					});	
				}
				
				if(!no.isEmpty())
				{
					alertDialogBuilder.setNegativeButton(no, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog,int id)
						{
							UnityPlayer.UnitySendMessage(webViewObjName, "AlertCallback", "no");
							dialog.cancel();
						}
					});
				}

				AlertDialog alert = alertDialogBuilder.create();
				alert.show();
			}
		}
		);
		
		
	}
	
	/**
	 * Forwards every argument unchanged to LocalNotification, which does the scheduling.
	 */
	public static void SetNotification(int id, long delay, String title, String message, String largIconRes, String smallIconRes, String bundle)
	{
		LocalNotification.SetNotification(id, delay, title, message, largIconRes, smallIconRes, bundle);
	}
	
	public static void CancelNotification(int id)
	{
		LocalNotification.CancelNotification(id);
	}
	


	/**
	 * The link is parsed into the content URL of the post; the activity starts with request code
	 * 0, and this class defines no onActivityResult to read its result.
	 */
	public static void GPlusShare(String shareMessage, String link)
	{
		Intent shareIntent = new PlusShare.Builder(UnityPlayer.currentActivity)
        	.setType("text/plain")
        	.setText(shareMessage)
        	.setContentUrl(Uri.parse(link))
        	.getIntent();

		UnityPlayer.currentActivity.startActivityForResult(shareIntent, 0);
	}
	
	/**
	 * Saves a JPEG of the window's root view to the root of external storage. For example, the
	 * name "shot1" gives the external storage path followed by "/shot1.jpg". The path is returned
	 * even if the capture or the write failed, so the return value does not show whether the file
	 * exists.
	 */
	public static String takeScreenshot(String mFileName)
	{
		String mPath = Environment.getExternalStorageDirectory().toString() + "/" + mFileName + ".jpg";
    
     	// create bitmap screen capture
    	try
    	{
 		    View v1 = UnityPlayer.currentActivity.getWindow().getDecorView().getRootView();
 		    v1.setDrawingCacheEnabled(true);
    
 		    // createBitmap copies the cache, and the copy stays usable after the cache is turned
 		    // off on the next line.
 		    Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
 		    v1.setDrawingCacheEnabled(false);
    
		    File imageFile = new File(mPath);
    
		    FileOutputStream outputStream = new FileOutputStream(imageFile);
		    // 100 is the highest JPEG quality that compress accepts.
		    int quality = 100;
		    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		    outputStream.flush();
		    outputStream.close();
	
   		} catch (Throwable e)
   		{
   			// Capturing the screen or writing the file may fail
   			e.printStackTrace();
   		}
    
		return mPath;
	}

}
