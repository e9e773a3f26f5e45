/*
 * Checks MainActivity's picture and sharing calls. It covers the photo folder the activity makes
 * and reports, the media row and scan broadcast for a saved image, the answer about whether a
 * package is installed, and the share chooser started for a file. Files are made in GameTest's
 * temporary storage folder.
 */
package com.jalbero.CCKindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest extends GameTest
{
	@Test
	public void photoPathIsMadeAndSent()
	{
		activity.getPhotoPath("GameManger", "photoPath");
		File camera = new File(storage.getRoot(), "DCIM/Camera");
		assertTrue(camera.isDirectory());
		// The folder is made under the mocked external storage and is sent with a trailing slash.
		assertSent("GameManger", "photoPath", camera + "/");
	}

	@Test
	public void saveImageInsertsRowAndBroadcastsScan() throws Exception
	{
		activity.saveImage("/sdcard/shot.jpg");
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The broadcast may arrive after saveImage returns, so this polls up to 500 times at 10
		// ms, five seconds at most, before checking.
		for (int i = 0; i < 500 && broadcasts.isEmpty(); i++)
			Thread.sleep(10);
		ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
		ContentValues values = insert.getContentValues();
		assertEquals("/sdcard/shot.jpg", values.getAsString(MediaStore.Images.Media.DATA));
		assertEquals("/sdcard/shot.jpg", values.getAsString(MediaStore.Images.Media.TITLE));
		assertEquals("/sdcard/shot.jpg", values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("image/jpeg", values.getAsString(MediaStore.Images.Media.MIME_TYPE));
		// DATE_ADDED is expected in seconds and DATE_TAKEN in milliseconds: a taken value of
		// 12345678 must pair with 12345.
		assertEquals(values.getAsLong(MediaStore.Images.Media.DATE_TAKEN) / 1000, (long) values.getAsLong(MediaStore.Images.Media.DATE_ADDED));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
		// The scan's data is the inserted row's URI, so removing its id leaves the table URI.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.removeId(broadcasts.get(0).getData()));
	}

	@Test
	public void isAvilibleAnswersInstalledOrNot()
	{
		// The test's own package is installed, so it answers true; the made-up one answers false.
		activity.isAvilible("GameManger", "installed", activity.getPackageName());
		activity.isAvilible("GameManger", "missing", "com.example.absent");
		assertSent("GameManger", "installed", "true");
		assertSent("GameManger", "missing", "false");
	}

	@Test
	public void shareMessageSharesOnlyAnExistingFile() throws Exception
	{
		// A path to no file must start nothing at all.
		activity.shareMessage(new File(storage.getRoot(), "absent.png").getPath());
		assertNull(shadowOf(activity).getNextStartedActivity());
		File picture = storage.newFile("share.png");
		activity.shareMessage(picture.getPath());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
