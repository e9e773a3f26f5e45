package com.jalbero.CCKindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends GameTest
{
	@Test
	public void brandNameIsFirstLineOfCommand()
	{
		// The shell command prints two lines, and only the first, "first", is expected back.
		activity.getBrandName("GameManger", "printf first\\nsecond", "brandCallback");
		assertSent("GameManger", "brandCallback", "first");
	}

	@Test
	public void brandNameOfMissingOrEndlessCommand() throws Exception
	{
		// A command that can't be started is expected to send null instead of throwing.
		activity.getBrandName("GameManger", "no-such-program", "brandCallback");
		assertSent("GameManger", "brandCallback", null);
		// yes prints y lines without end, so getting "y" back shows the call returns after the
		// first line and doesn't wait for the output to finish.
		activity.getBrandName("GameManger", "yes", "brandCallback");
		assertSent("GameManger", "brandCallback", "y");
		// Waits up to ten seconds for each child process of the test JVM to exit, so none outlives
		// the test.
		for (ProcessHandle child : ProcessHandle.current().children().toList())
			child.onExit().get(10, TimeUnit.SECONDS);
	}

	@Test
	public void phoneIdentityReachesGame()
	{
		ShadowBuild.setModel("Tab-7");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		activity.getDeviceModel("GameManger", "model");
		activity.getDeviceId("GameManger", "deviceId");
		activity.getAndroidId("GameManger", "androidId");
		assertSent("GameManger", "model", "Tab-7");
		assertSent("GameManger", "deviceId", "358240051111110");
		assertSent("GameManger", "androidId", "9774d56d682e549c");
	}

	@Test
	public void macIsFirstLineOfWlan0Address() throws Exception
	{
		File address = new File("/sys/class/net/wlan0/address");
		// The expected value comes from the host's own file, so the test holds both where wlan0
		// exists and, with null, where it doesn't.
		String expected = address.exists() ? Files.readAllLines(address.toPath()).get(0).trim() : null;
		activity.getMac("GameManger", "mac");
		assertSent("GameManger", "mac", expected);
	}

	@Test
	public void hideSystemNavigationGoesFullScreen()
	{
		activity.OnHideSystemNavigation();
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void systemPropertiesAndKitkat()
	{
		ShadowSystemProperties.override("debug.cck.sound", "on");
		assertEquals("on", MainActivity.getAndroidOsSystemProperties("debug.cck.sound"));
		assertEquals("", MainActivity.getAndroidOsSystemProperties("debug.cck.unset"));
		assertTrue(MainActivity.hasKitkat());
	}
}
