/*
 * Drives getPortrait through the camera and album paths, answering each started request as the
 * phone's camera, album and cropper would. It checks the crop request, the saved round portrait
 * and the message sent to the game. It also checks that cancelling, an unknown type or unmounted
 * storage leaves nothing sent or started.
 */
package com.jalbero.CCKindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PortraitTest extends GameTest
{
	private Intent started()
	{
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Answers a request as the phone's app would, having written a red square to its output. */
	private Intent answer(Intent request, int resultCode, Intent data) throws Exception
	{
		// The red square is written to the request's output URI whether the result is OK or
		// cancelled.
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(output.getPath()))
		{
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(activity).receiveResult(request, resultCode, data);
		// Idling runs the activity's handling of the result before the next started activity is
		// taken, which is null when none follows.
		shadowOf(Looper.getMainLooper()).idle();
		return started();
	}

	@Test
	public void cameraPictureEndsInRoundPortrait() throws Exception
	{
		activity.getPortrait(MainActivity.TYPE_CAMERA, "GameManger", "potraitCallback", 64);
		Intent crop = answer(started(), Activity.RESULT_OK, null);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		answer(crop, Activity.RESULT_OK, null);
		// The filter leaves out tem.png, so saved[0] is the portrait whose path was sent.
		File[] saved = new File(storage.getRoot(), "YCHD/portrait").listFiles((dir, name) -> !name.equals("tem.png"));
		assertSent("GameManger", "potraitCallback", saved[0].getPath());
		Bitmap portrait = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(64, portrait.getWidth());
		assertEquals(64, portrait.getHeight());
		// A transparent corner and a red centre show the square was cut to a circle, at the 64
		// pixel size given as getPortrait's last argument.
		assertEquals(0, Color.alpha(portrait.getPixel(0, 0)));
		assertEquals(Color.RED, portrait.getPixel(32, 32));
	}

	@Test
	public void albumPictureIsCropped() throws Exception
	{
		activity.getPortrait(MainActivity.TYPE_ALBUM, "GameManger", "potraitCallback", 64);
		Intent pick = started();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/3");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idle();
		Intent crop = started();
		assertEquals(picked, crop.getData());
		// The picked content URI reaches the cropper unchanged, and the size argument becomes its
		// outputX.
		assertEquals(64, crop.getIntExtra("outputX", 0));
	}

	@Test
	public void cancelledCameraSendsNothing() throws Exception
	{
		activity.getPortrait(MainActivity.TYPE_CAMERA, "GameManger", "potraitCallback", 64);
		// A cancelled camera result starts no crop and sends no message.
		assertNull(answer(started(), Activity.RESULT_CANCELED, null));
		assertFalse(printed().contains("UnitySendMessage"));
	}

	@Test
	public void unmountedStorageOrUnknownTypeStartsNothing()
	{
		activity.getPortrait("video", "GameManger", "potraitCallback", 64);
		assertNull(started());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.getPortrait(MainActivity.TYPE_CAMERA, "GameManger", "potraitCallback", 64);
		// With storage unmounted, the call is expected to show this toast and start nothing.
		assertEquals("SD卡不可用", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}
}
