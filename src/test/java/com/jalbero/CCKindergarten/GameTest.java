package com.jalbero.CCKindergarten;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Launches MainActivity from the launcher intent, on mounted storage in a temporary folder. */
public abstract class GameTest
{
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	protected MainActivity activity;

	private final PrintStream console = System.out;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void launch()
	{
		System.setOut(new PrintStream(out, true));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** The splash is a process-wide singleton: hide it so that the next activity gets its own. */
	@After
	public void hideSplash()
	{
		activity.hideSplash();
		shadowOf(Looper.getMainLooper()).idle();
		System.setOut(console);
	}

	/** Asserts that the UnityPlayer stand-in was handed this message. */
	protected void assertSent(String gameObject, String methodName, String message)
	{
		String line = "UnitySendMessage " + gameObject + "." + methodName + ": " + message;
		assertTrue(printed() + " lacks " + line, printed().lines().anyMatch(line::equals));
	}

	protected String printed()
	{
		return out.toString();
	}
}
