/*
 * Shows a full-screen "splash" drawable over the Unity view and removes it on request. A single
 * shared instance holds the overlay view and the player. onCreate fetches the player from the
 * current MainActivity and calls onShowSplash, and onHideSplash later removes the view on the UI
 * thread. bgView is non-null while the overlay is up and is cleared once it is removed.
 */
package com.jalbero.CCKindergarten;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

public class UnitySplashSDK {

	private static UnitySplashSDK mInstance;

	private ImageView bgView = null;

	private UnityPlayer mUnityPlayer = null;

	/**
	 * Double-checked locking, so all callers share one instance.
	 */
	public static UnitySplashSDK getInstance() {
		if (mInstance == null) {
			synchronized (UnitySplashSDK.class) {
				if (mInstance == null) {
					mInstance = new UnitySplashSDK();
				}
			}
		}
		return mInstance;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState) {
		Log.i("unitysplashsdk", "......onCreate...1.");

		// The cast expects currentActivity to be a MainActivity; any other activity type throws
		// ClassCastException here.
		MainActivity gmain = (MainActivity) UnityPlayer.currentActivity;
		mUnityPlayer = gmain.getUnityPlayer();

		Log.i("unitysplashsdk", "......onShowSplash....1");
		onShowSplash(); // 显示开屏
		Log.i("unitysplashsdk", "......onShowSplash....2");
	}

	public void onShowSplash() {
		// A non-null bgView means an overlay was already created, so repeat calls do nothing.
		if (bgView == null) {
			try {
				// 加载背景图
				bgView = new ImageView(UnityPlayer.currentActivity);

				// Looks up the drawable named "splash" by name; if none exists the id is 0.
				int splash_bg = UnityPlayer.currentActivity.getResources().getIdentifier("splash", "drawable", UnityPlayer.currentActivity.getPackageName());
				Log.i("splash_bg:", "" + splash_bg);
				Log.i("getPackageName:", "" + UnityPlayer.currentActivity.getPackageName());

				bgView.setBackgroundResource(splash_bg);
				bgView.setScaleType(ImageView.ScaleType.CENTER);

				// 把背景图覆盖在mUnityPlayer上
				Log.i("bgView.getWidth:", "" + bgView.getWidth());
				Log.i("bgView.getHeight:", "" + bgView.getHeight());

				Resources r = UnityPlayer.currentActivity.getResources();
				int height = 0;
				// A reported height of 730 is laid out as 720 and 810 as 800; any other height is
				// used as reported.
				if (r.getDisplayMetrics().heightPixels == 730) {
					height = 720;
				} else if (r.getDisplayMetrics().heightPixels == 810) {
					height = 800;
				} else {
					height = r.getDisplayMetrics().heightPixels;
				}
				mUnityPlayer.addView(bgView, r.getDisplayMetrics().widthPixels, height);

				Log.i("mUnityPlayer.getView.getHeight:", "" + mUnityPlayer.getView().getHeight());
				Log.i("mUnityPlayer.getWidth:", "" + r.getDisplayMetrics().widthPixels);
				Log.i("mUnityPlayer.getHeight:", "" + r.getDisplayMetrics().heightPixels);
			} catch (Exception e) {
				// Errors are only logged; bgView may already be set, which blocks a later retry.
				Log.i("[onShowSplash]", e.toString());
			}
		}
	}

	public void onHideSplash() {
		try {
			if (bgView != null) {
				// Removal is posted to the UI thread and bgView is cleared there, after which
				// onShowSplash can add the overlay again.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mUnityPlayer.removeView(bgView);
						bgView = null;
					}
				});
			}
		} catch (Exception e) {
			Log.i("[onHideSplash]", e.toString());
		}
	}
}
