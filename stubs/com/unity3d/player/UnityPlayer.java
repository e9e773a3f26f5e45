/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer), which can't be had here.
 * It is a plain view that the game would draw into; UnitySendMessage, which hands a string to a
 * C# method of a game object, prints one line per message instead.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	public UnityPlayer(Context context)
	{
		super(context);
		if (context instanceof Activity)
			currentActivity = (Activity) context;
	}

	public static void UnitySendMessage(String gameObject, String methodName, String message)
	{
		System.out.println("UnitySendMessage " + gameObject + "." + methodName + ": " + message);
	}

	public View getView()
	{
		return this;
	}
}
