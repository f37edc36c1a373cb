/*
 * Displays the bitmap held in UniversalClass.twinimg and, on each tap of the save button, writes
 * it as a JPEG at quality 100 to a new file under Cam_Folder on external storage, then reports the
 * outcome in a toast. The bitmap must be set before the activity is created, because onCreate
 * shows it and the click handler compresses it.
 */
package com.prinovan.couplecameraphotos.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.prinovan.couplecameraphotos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the twin picture that SubMenuActivity left in UniversalClass.twinimg and saves it as a
 * JPEG file into Cam_Folder on external storage.
 */
public class SaveActivity extends Activity {
	ImageView twinimg;
	Button save;
	/**
	 * The path is computed once, when the activity object is built, from the external storage
	 * directory at that moment.
	 */
	String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cam_Folder";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		twinimg = (ImageView) findViewById(R.id.twinimg);
		save = (Button) findViewById(R.id.save);
		twinimg.setImageBitmap(UniversalClass.twinimg);
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				File dir = new File(file_path);
				// The result of mkdirs is ignored. It is false both when the folder already exists
				// and when it can't be made; in the second case opening the stream below throws
				// and the failure toast appears.
				dir.mkdirs();
				// A millisecond timestamp gives each save its own name of the form
				// twin_<milliseconds>.jpg.
				File file = new File(dir, "twin_" + System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream fOut = new FileOutputStream(file);
					UniversalClass.twinimg.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					// The stream is closed after compress, so every byte reaches the file before
					// the toast names its path.
					fOut.close();
					Toast.makeText(getApplicationContext(),
							"Saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(),
							"! couldn't save the picture", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
