/*
 * Saves two transform entries and checks the C# case text written for each into files under
 * YCHD/transfromData.
 */
package com.jalbero.CCKindergarten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TransformTest extends GameTest
{
	private String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(storage.getRoot(), "YCHD/transfromData/" + name).toPath()), "UTF-8");
	}

	@Test
	public void resetFilesHoldTheSavedEntries() throws Exception
	{
		// The second argument picks the file: "false" goes to transfromData.txt, and "TRUE" lands
		// where a "true" write goes, transfromStaticData.txt.
		activity.saveTransfromData("Name:Tree,px:1.5,py:0,pz:-2,ry:90,scale:1.2", "false");
		activity.saveTransfromData("Name:House,px:0,py:0,pz:4,ry:180,scale:2", "TRUE");
		activity.WriteResetTransfromFile("false");
		activity.WriteResetTransfromFile("true");
		// Numbers are written as floats, so px 1.5, py 0 and pz -2 become 1.5f, 0.0f and -2.0f,
		// and scale 1.2 becomes Vector3.one*1.2f.
		assertEquals("case \"Tree\":\noffPostion = new Vector3(1.5f,0.0f,-2.0f);\noffRotation = new Vector3(0,90.0f,0);\n"
				+ "offScale = Vector3.one*1.2f;\nbreak;\n", read("transfromData.txt"));
		assertEquals("case \"House\":\noffPostion = new Vector3(0.0f,0.0f,4.0f);\noffRotation = new Vector3(0,180.0f,0);\n"
				+ "offScale = Vector3.one*2.0f;\nbreak;\n", read("transfromStaticData.txt"));
	}

	@Test
	public void entryWithoutNumberKeyThrowsBeforeWriting()
	{
		// This entry lacks py, pz, ry and scale, so the write throws and the file is never made.
		activity.saveTransfromData("Name:Tree,px:1.5", "false");
		assertThrows(NullPointerException.class, () -> activity.WriteResetTransfromFile("false"));
		assertFalse(new File(storage.getRoot(), "YCHD/transfromData/transfromData.txt").exists());
	}
}
