/*
 * The start: plays the Unity game's part under Robolectric, which stands for the phone. It launches
 * MainActivity as Android does, calls its public methods by name as the game's C# scripts would
 * (one line of the -Dcalls file each), and answers the camera, album and crop requests as the
 * phone's own apps would. The answers to the game are the UnityPlayer stand-in's own lines.
 */
package com.jalbero.CCKindergarten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	private final String picture = System.getProperty("picture");

	@Test
	public void play() throws Exception
	{
		File storage = new File(System.getProperty("storage", "target/sdcard")).getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		Context app = RuntimeEnvironment.getApplication();
		if (System.getProperty("device.id") != null)
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(System.getProperty("device.id"));
		if (System.getProperty("android.id") != null)
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, System.getProperty("android.id"));

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt"))))
		{
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|", -1);
			Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
			call(activity, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
			settle(before);
			answerStartedActivities(activity);
		}
		for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			System.out.println("broadcast " + broadcast);
	}

	/** Calls the public method of that name and argument count, as AndroidJavaObject.Call does. */
	private static void call(MainActivity activity, String name, String[] args) throws Exception
	{
		System.out.println("call " + name + Arrays.toString(args));
		for (Method method : MainActivity.class.getMethods())
		{
			if (!method.getName().equals(name) || method.getParameterCount() != args.length)
				continue;
			Object[] values = new Object[args.length];
			for (int i = 0; i < args.length; i++)
				values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
			try
			{
				Object result = method.invoke(activity, values);
				if (method.getReturnType() != void.class)
					System.out.println("  returned " + result);
			}
			catch (InvocationTargetException e)
			{
				System.out.println("  threw " + e.getCause());
			}
			return;
		}
		System.out.println("  no such method");
	}

	/** Runs the main looper and waits for the threads that the call started. */
	private static void settle(Set<Thread> before) throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!before.contains(thread))
				thread.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the phone's camera, album and cropper for each activity started for a result. */
	private void answerStartedActivities(MainActivity activity) throws Exception
	{
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult started;
		while ((started = shadow.getNextStartedActivityForResult()) != null)
		{
			Intent request = started.intent;
			System.out.println("  started " + request);
			if (started.requestCode < 0)
				continue;
			if (picture == null)
			{
				shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
				continue;
			}
			Intent result = null;
			String action = request.getAction();
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action))
				Files.copy(Paths.get(picture), Paths.get(output(request)), StandardCopyOption.REPLACE_EXISTING);
			else if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))
				result = new Intent().setData(Uri.fromFile(new File(picture).getAbsoluteFile()));
			else if ("com.android.camera.action.CROP".equals(action))
				crop(request);
			shadow.receiveResult(request, Activity.RESULT_OK, result);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String output(Intent request)
	{
		return ((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
	}

	/** Cuts out the centred aspectX:aspectY part and scales it to outputX x outputY. */
	private static void crop(Intent request) throws Exception
	{
		Bitmap source = BitmapFactory.decodeFile(request.getData().getPath());
		int aspectX = request.getIntExtra("aspectX", 1), aspectY = request.getIntExtra("aspectY", 1);
		int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
		int height = width * aspectY / aspectX;
		Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
		Bitmap scaled = Bitmap.createScaledBitmap(part, request.getIntExtra("outputX", width), request.getIntExtra("outputY", height), true);
		try (FileOutputStream out = new FileOutputStream(output(request)))
		{
			scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
