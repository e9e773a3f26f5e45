package com.jalbero.CCKindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends GameTest
{
	private UnityPlayer player()
	{
		// UnityPlayerActivity sets the player as the content view, so the player is the content
		// frame's first child, and the splash is the player's first child.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (UnityPlayer) content.getChildAt(0);
	}

	@Test
	public void launchShowsSplashOverPlayer()
	{
		ImageView splash = (ImageView) player().getChildAt(0);
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		assertEquals(display.widthPixels, splash.getLayoutParams().width);
		assertEquals(display.heightPixels, splash.getLayoutParams().height);
		int id = activity.getResources().getIdentifier("splash", "drawable", activity.getPackageName());
		// getIdentifier returns 0 when no such drawable exists, so this first proves the resource
		// is there.
		assertNotEquals(0, id);
		assertEquals(id, shadowOf(splash.getBackground()).getCreatedFromResId());
	}

	/**
	 * At mdpi one dp is one pixel, so the screen is 730 pixels high, yet the splash is expected at
	 * 720; the next test expects 800 for 810.
	 */
	@Test
	@Config(qualifiers = "w400dp-h730dp-mdpi")
	public void height730IsDrawn720()
	{
		assertEquals(720, player().getChildAt(0).getLayoutParams().height);
	}

	@Test
	@Config(qualifiers = "w400dp-h810dp-mdpi")
	public void height810IsDrawn800()
	{
		assertEquals(800, player().getChildAt(0).getLayoutParams().height);
	}

	@Test
	public void hideSplashRemovesIt()
	{
		activity.hideSplash();
		// Idling lets work queued on the main looper run before the children are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player().getChildCount());
	}
}
