/*
 * Checks SaveActivity under Robolectric. A 40x20 bitmap placed in UniversalClass.twinimg must come
 * back from Cam_Folder as a decodable JPEG of the same size, with a toast naming the file. A
 * failed write must end in the failure toast. Each test sets the bitmap before building the
 * activity, because onCreate shows it.
 */
package com.prinovan.couplecameraphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.prinovan.couplecameraphotos.activities.SaveActivity;
import com.prinovan.couplecameraphotos.activities.UniversalClass;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

	@Test
	public void saveWritesTheTwinPictureAsAJpegIntoCamFolder() throws Exception {
		UniversalClass.twinimg = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Activity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
		activity.findViewById(R.id.save).performClick();
		// After a single tap, exactly one file must be in the folder.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Cam_Folder").listFiles();
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		// Decoding the bytes back and comparing width and height, 40 by 20, shows that the whole
		// bitmap was written.
		Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(40, picture.getWidth());
		assertEquals(20, picture.getHeight());
		// The success toast carries the file's absolute path; contains keeps the check independent
		// of the rest of the message.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
	}

	@Test
	public void saveSaysWhenItCannotWrite() throws Exception {
		UniversalClass.twinimg = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		// A plain file named Cam_Folder makes mkdirs fail and the output stream throw, which
		// drives the catch branch.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Cam_Folder").createNewFile());
		Activity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
		activity.findViewById(R.id.save).performClick();
		assertEquals("! couldn't save the picture", ShadowToast.getTextOfLatestToast());
	}
}
