// Stand-in for Unity's UnityPlayer: Unity, the engine that hosts this plug-in, is not served by
// any registry. UnitySendMessage logs what the game object would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
