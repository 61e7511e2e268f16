// Stand-in for Unity's UnityPlayerActivity: Unity, the engine that hosts this plug-in, is not
// served by any registry. Only what the plug-in uses is here.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// As Unity's player does when the game starts
		UnityPlayer.currentActivity = this;
	}
}
