/*
 * Runs a full-screen camera preview and takes two pictures that are combined into one image: the
 * left half of the first picture is placed beside the right half of the second. The capture button
 * applies the chosen flash mode and takes a picture. mPicture decodes the JPEG and turns it
 * upright when needed, then fills one half of the image and moves on to the next step. Next copies
 * both halves as one bitmap into UniversalClass.twinimg and starts SaveActivity. The camera is
 * opened in surfaceCreated, configured in surfaceChanged and released in surfaceDestroyed, while
 * turn() swaps between camera ids in between.
 */
package com.prinovan.couplecameraphotos.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.gms.ads.InterstitialAd;
import com.prinovan.couplecameraphotos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint({ "NewApi", "SdCardPath" })
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SubMenuActivity extends Activity implements SurfaceHolder.Callback{
	// The only Camera held at a time; it is null before the surface exists, after release, or when
	// opening failed, and most handlers check this before use.
	private Camera camera = null;
	private SurfaceView cameraSurfaceView = null;
	private SurfaceHolder cameraSurfaceHolder = null;
	// Set true only once surfaceChanged has started the preview, so a later surfaceChanged knows
	// to stop it before reconfiguring.
	private boolean previewing = false;
	private Display display = null;
	// Filled with the display size in onCreate, then overwritten in mPicture by each decoded
	// picture's size.
	private static int wid = 0, hgt = 0;
	private LayoutInflater layoutInflater = null;
	private View cameraViewControl = null;
	private android.widget.RelativeLayout.LayoutParams layoutParamsControl = null;
	// Used for flash and rotation settings at capture time, while params below is a separate copy
	// used by the zoom controls.
	Camera.Parameters parameters;
	Button flashbtn;
	LinearLayout flashll;
	LinearLayout flashoff;
	LinearLayout flashon;
	LinearLayout flashauto;
	// Stays null until onCreate reads the flash feature; every later flash setting is skipped when
	// it is false.
	Boolean flash;
	Camera.Parameters params;
	ZoomControls zoomControls;
	Button next,retake;
	LinearLayout imagell;
	ProgressBar bar;
	ImageView testimg1, testimg2;
	Button btnCapture,gallery,camerabtn;
	Bitmap cameraBitmap;
	Bitmap bit;
	FileOutputStream fOut;
	// Shots taken since the last retake; mPicture acts only on 1 and 2, and Retake resets it to 0.
	int captureCount=0;
	RelativeLayout ll;
	InterstitialAd mInterstitial;
	PictureCallback cameraPictureCallbackJpeg;
	PictureCallback cameraPictureCallbackRaw;
	ShutterCallback cameraShutterCallback;
	PictureCallback jpegCallback;
	int which = 0; // selects the camera to switch to in turn()
	int cameraChosenById = 0; // 1 once a camera has been chosen by id
	static int value= 2;

	// Switches between the first two cameras of the device
    @SuppressLint("NewApi")
	public void turn(){ 
	// Camera ids and getNumberOfCameras need a newer API level, so older devices only get a
	// dialog.
	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
	 if(Camera.getNumberOfCameras() >= 2){
	  // Only one Camera object is held, so the current one, if any, is stopped and released before
	  // another id is opened.
	  if (camera != null) {
	   camera.stopPreview();
	   camera.release();
	  }

	  // which 0 opens id 1 and which 1 opens id 0, so each call opens the id the previous call did
	  // not.
	  switch(which){
	   case 0 : camera = Camera.open(1);
	        break; 
	   case 1 : camera = Camera.open(0);
	     break;
	  } 
	  try {
	   camera.setPreviewDisplay(cameraSurfaceHolder);
	   
	   camera.setDisplayOrientation(90);
		// The new camera's own parameters replace the released one's, and its zoom starts at 0.
		parameters = camera.getParameters();
		params = camera.getParameters();
		currentZoomLevel = 0;
		maxZoomLevel = params.getMaxZoom();
		parameters.setRotation(90);
	   camera.setPreviewCallback(null);
	   camera.startPreview();
	  }
	  catch (IOException e) {
	   // If the preview display can't be set, the camera is dropped, so a later capture shows
	   // alert() instead of shooting.
	   camera.release();
	   camera = null;
	  }
	  // which now holds the id just opened, and cameraChosenById makes the next surfaceCreated open
	  // that camera with Camera.open(which) instead of Camera.open().
	  which = 1 - which;
	  cameraChosenById =1; 
	 }
	 else
	 {
	  AlertDialog.Builder ab=new AlertDialog.Builder(this);
	  ab.setMessage("Device Having Only one Camera");
	  ab.setCancelable(false);
	  ab.setPositiveButton("ok", new android.content.DialogInterface.OnClickListener() {
	   @Override
	   public void onClick(DialogInterface dialog, int which) {
	   }
	  }).show();
	 }
	}
	else
	{
	 AlertDialog.Builder ab=new AlertDialog.Builder(this);
	 ab.setMessage("This Device Does Not Support Dual Camera Feature");
	 ab.setCancelable(false);
	 ab.setPositiveButton("ok", new android.content.DialogInterface.OnClickListener() {
	  @Override
	  public void onClick(DialogInterface dialog, int which) {
	  }
	 }).show();
	}
	}
    
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		display = getWindowManager().getDefaultDisplay();
		wid = display.getWidth();
		hgt = display.getHeight();
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// requestWindowFeature has to be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_sub_menu);
		
		layoutInflater = LayoutInflater.from(getBaseContext());
		layoutParamsControl = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// The button layout is inflated separately and stacked over the preview, so its views are
		// found through the activity like the preview's own.
		cameraViewControl = layoutInflater.inflate(R.layout.cambutton, null);
		addContentView(cameraViewControl, layoutParamsControl);
		flashbtn = (Button) findViewById(R.id.flashbtn);
		flashll = (LinearLayout) findViewById(R.id.flashrl);
		flashoff = (LinearLayout) findViewById(R.id.flashoff);
		flashon = (LinearLayout) findViewById(R.id.flashon);
		flashauto = (LinearLayout) findViewById(R.id.flashauto);
		// The flash menu is offered only on devices with a flash; the flag set here gates every
		// setFlashMode call.
		if (getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			flash = true;
			flashbtn.setVisibility(View.VISIBLE);
		} else {
			flash = false;
			flashbtn.setVisibility(View.GONE);
		}
		ll = (RelativeLayout) findViewById(R.id.rl);
		cameraSurfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceView);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		cameraSurfaceHolder = cameraSurfaceView.getHolder();
		cameraSurfaceHolder.addCallback(this);
		// Push buffers are required for camera preview surfaces on early Android releases and are
		// ignored on later ones.
		cameraSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		zoomControls = (ZoomControls) findViewById(R.id.CAMERA_ZOOM_CONTROLS);
		imagell = (LinearLayout) findViewById(R.id.imgll);
		testimg1 = (ImageView) findViewById(R.id.testimg1);
		testimg2 = (ImageView) findViewById(R.id.testimg2);
		btnCapture = (Button) findViewById(R.id.btnCapture);
		
		
		gallery=(Button)findViewById(R.id.gallery);
		camerabtn=(Button)findViewById(R.id.camerabtn);
		next = (Button) findViewById(R.id.next);
		retake = (Button) findViewById(R.id.retake);
		// Toggles the off/on/auto menu; picking an entry hides it again.
		flashbtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (flashll.getVisibility() == View.VISIBLE) {
							flashll.setVisibility(View.GONE);
						} else {
							flashll.setVisibility(View.VISIBLE);
						}

					}
				});
		flashoff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flashbtn
						.setBackgroundResource(R.drawable.flashoffbtn);
				// flashtype 0, 1 and 2 stand for off, on and auto, and the next capture reads the
				// value.
				flashtype = 0;
				flashll.setVisibility(View.GONE);
			}
		});
		flashon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flashbtn
						.setBackgroundResource(R.drawable.flashonbtn);
				flashtype = 1;
				flashll.setVisibility(View.GONE);
			}
		});
		flashauto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flashbtn
						.setBackgroundResource(R.drawable.flashautobtn);
				flashtype = 2;
				flashll.setVisibility(View.GONE);
			}
		});
		// Clears both halves and restores the capture controls so the pair can be taken again from
		// the first shot.
		retake.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (camera != null) {
					camera.startPreview();
				}
				testimg1
						.setImageBitmap(null);
				testimg2
						.setImageBitmap(null);
				captureCount=0;
				retake.setVisibility(View.GONE);
				next.setVisibility(View.GONE);
				btnCapture.setVisibility(View.VISIBLE);
				zoomControls.setVisibility(View.VISIBLE);
				gallery.setVisibility(View.VISIBLE);
				camerabtn.setVisibility(View.VISIBLE);
			}
		});
		
		next.setOnClickListener(new OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
             // The drawing cache turns the row holding both halves into a single bitmap; it is
             // copied before the cache is turned off, which discards it.
             imagell.setDrawingCacheEnabled(true);
             UniversalClass.twinimg=Bitmap.createBitmap(imagell.getDrawingCache());
             imagell.setDrawingCacheEnabled(false);

				Intent i = new Intent(getApplicationContext(),SaveActivity.class);
				startActivity(i);
			}
		});
		btnCapture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				
				flashll.setVisibility(View.GONE);
				// The count goes up before the camera check, so a press with no camera still
				// counts as a shot.
				captureCount++;
				if (camera != null) {
					UniversalClass.cameraImage = true;

					// flashtype defaults to 0, so the flash is off until a mode is picked.
					if (flash) {
						if (flashtype == 0) {
							parameters.setFlashMode("off");
						} else if (flashtype == 1) {
							parameters.setFlashMode("on");
						} else if (flashtype == 2) {
							parameters.setFlashMode("auto");

						}
						camera.setParameters(parameters);

					}
					// The preview stops once the picture is taken; mPicture restarts it only after
					// the first shot. Capture stays disabled until mPicture has the picture.
					btnCapture.setEnabled(false);
					// The shutter and raw callbacks do nothing; all the work is done in mPicture
					// on the JPEG data.
					camera.takePicture(shutterCallback, rawCallback, mPicture);
				} else {
					alert();
				}
			}
		});
		gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets which to 0 so turn() opens camera id 1.
				cameraChosenById = 1;
				which = 0;
				turn();
			}
		});
		
		camerabtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets which to 1 so turn() opens camera id 0.
				cameraChosenById = 0;
				which = 1;
				turn();
			}
		});
	}

	ShutterCallback shutterCallback = new ShutterCallback() {

		@Override
		public void onShutter() {

		}
	};
	PictureCallback rawCallback = new PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};
	// Called with the JPEG bytes of each picture; it fills one half of the pair for each shot.
	private PictureCallback mPicture = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			btnCapture.setEnabled(true);
			// The flash goes back to off after every shot; the next capture sets the chosen mode
			// again.
			if (flash) {
				parameters.setFlashMode("off");
				camera.setParameters(parameters);
			}
			
			// The raw JPEG is kept for GalleryBackground, which decodes it again.
			UniversalClass.data=data;

			Bitmap bit = BitmapFactory.decodeByteArray(data, 0,
					data.length);
			wid = bit.getWidth();
			hgt = bit.getHeight();
			Bitmap rotatedBMP;
			Matrix mtx = null;

			// landscape shots are turned upright
			if (wid < hgt) {
				// A picture taller than wide is copied with a zero rotation, so it keeps its size.
				mtx = new Matrix();
				mtx.postRotate(0);
				rotatedBMP = Bitmap.createBitmap(bit, 0, 0, wid, hgt,
						mtx, true);

			} else {
				mtx = new Matrix();
				// A 90-degree rotation swaps the sides: a 1600x1200 picture becomes 1200x1600. The
				// halves are then 600 wide and 1600 tall.
				mtx.postRotate(90);
				rotatedBMP = Bitmap.createBitmap(bit, 0, 0, wid, hgt,
						mtx, true);

			}

// first shot keeps the left half, second shot the right half
if(captureCount==1)
{
	   // Integer halving: a 1201-wide picture gives 600 columns starting at x 0.
	   Bitmap bt=Bitmap.createBitmap(rotatedBMP,0, 0, rotatedBMP.getWidth()/2, rotatedBMP.getHeight());
			testimg1.setImageBitmap(bt);
		
			// The preview is restarted only here, so after the second shot it stays frozen until
			// Retake.
			camera.startPreview();
}
else if(captureCount==2)
{
	   // For width 1201 this starts at x 600 and takes 600 columns, ending at 1199, so the last
	   // column is left out.
	   Bitmap bt=Bitmap.createBitmap(rotatedBMP,rotatedBMP.getWidth()/2,0,rotatedBMP.getWidth()/2, rotatedBMP.getHeight());
	          testimg2.setImageBitmap(bt);

		// With both halves shown, the capture controls give way to Next and Retake.
		btnCapture.setVisibility(View.GONE);
			zoomControls.setVisibility(View.GONE);
			gallery.setVisibility(View.GONE);
			camerabtn.setVisibility(View.GONE);
			next.setVisibility(View.VISIBLE);
			retake.setVisibility(View.VISIBLE);
}
}
};

	// currentZoomLevel stays between 0 and maxZoomLevel; turn() resets it when the camera changes.
	int currentZoomLevel = 0, maxZoomLevel = 0;
	String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Cam_Folder";
	File dir = new File(file_path);

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

		// The preview is stopped before reconfiguring, and restarted at the end of this method. With
		// no open camera there is nothing to configure.
		if (camera == null) {
			return;
		}
		if (previewing) {
			camera.stopPreview();
			previewing = false;
		}
		// Zoom listeners are replaced on every surface change, so they always act on the current
		// camera's params.
		params = camera.getParameters();
		// Smooth zoom is animated by the camera, plain zoom is set through the parameters, and
		// with no zoom the controls are hidden.
		if (params.isZoomSupported() && params.isSmoothZoomSupported()) {

			maxZoomLevel = params.getMaxZoom();
			zoomControls.setIsZoomInEnabled(true);
			zoomControls.setIsZoomOutEnabled(true);
			zoomControls.setOnZoomInClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (currentZoomLevel < maxZoomLevel) {
						currentZoomLevel++;
						// startSmoothZoom moves step by step to the target level.
						camera.startSmoothZoom(currentZoomLevel);
					}
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentZoomLevel > 0) {
						currentZoomLevel--;
						camera.startSmoothZoom(currentZoomLevel);
					}
				}
			});
		} else if (params.isZoomSupported()
				&& !params.isSmoothZoomSupported()) {
			maxZoomLevel = params.getMaxZoom();
			zoomControls.setIsZoomInEnabled(true);
			zoomControls.setIsZoomOutEnabled(true);
			zoomControls.setOnZoomInClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (currentZoomLevel < maxZoomLevel) {
						currentZoomLevel++;
						// Without smooth zoom, the level is written into params and pushed at
						// once.
						params.setZoom(currentZoomLevel);
						camera.setParameters(params);
					}
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (currentZoomLevel > 0) {
						currentZoomLevel--;
						params.setZoom(currentZoomLevel);
						camera.setParameters(params);
					}
				}
			});
		} else {
			zoomControls.setVisibility(View.GONE);
		}

		if (camera != null) {
			try {

				camera.setPreviewDisplay(cameraSurfaceHolder);
				camera.startPreview();
				previewing = true;
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

	}
	


	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

		// After turn() or a camera button, the surface reopens the camera id in which; otherwise
		// Camera.open() takes the default back-facing camera.
		if (cameraChosenById == 1) {
			try {
				camera = Camera.open(which);
				parameters = camera.getParameters();
				System.out.println("in if block");
			} catch (Exception e) {
				// On failure only a toast is shown, and camera keeps its prior value.
				Toast.makeText(getApplicationContext(),
						"! couldn't connect to the Camera", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			try {
				camera = Camera.open();
				parameters = camera.getParameters();
				System.out.println("in else block");
			} catch (Exception e) {
				
				Toast.makeText(getApplicationContext(),
						"! couldn't connect to the Camera", Toast.LENGTH_LONG)
						.show();
			}

		}
		// Any exception while configuring is caught with no action, so the screen just shows no
		// preview.
		try {

			// Portrait gets a 90-degree preview and picture rotation; landscape gets none.
			if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				parameters.set("orientation", "portrait");
				camera.setDisplayOrientation(90);
				parameters.setRotation(90);
			} else {
				parameters.set("orientation", "landscape");
				camera.setDisplayOrientation(0);
				parameters.setRotation(0);
			}

			camera.setParameters(parameters);
			camera.setPreviewDisplay(cameraSurfaceHolder);
			camera.startPreview();

		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Releasing here frees the camera for other apps and for the next surfaceCreated, which
		// opens it again.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
			previewing = false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	protected void onDestory() {
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	
	// Returns the MediaStore orientation in degrees, or -1 when the query yields no cursor, or zero
	// or several rows.
	public static int getOrientation(Context context, Uri photoUri) {	    
	    // Asks the content resolver for only the orientation column of the given image.
	    Cursor cursor = context.getContentResolver().query(photoUri,
	            new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

	    if (cursor == null) {
	        return -1;
	    }
	    try {
	        // Exactly one row is needed; no row or several rows both give -1.
	        if (cursor.getCount() == 1) {
	            cursor.moveToFirst();
	            return cursor.getInt(0);
	        }
	        return -1;
	    } finally {
	        // The finally block closes the cursor on every return path.
	        cursor.close();
	    }
	}

	// Decodes the stored JPEG off the UI thread into cameraBitmap while the progress bar is shown.
	public class GalleryBackground extends AsyncTask<Byte, Integer, Bitmap> {
		@Override
		protected void onPreExecute() {
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(Byte... params) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// inSampleSize 2 halves each side, so a 1600x1200 JPEG decodes to 800x600, a quarter
			// of the memory.
			opt.inSampleSize = 2;
			cameraBitmap = BitmapFactory.decodeByteArray(UniversalClass.data, 0,
					UniversalClass.data.length, opt);

			// Only pictures strictly wider than tall are rotated; a square one stays as it is.
			if (cameraBitmap.getWidth() > cameraBitmap.getHeight()) {
				cameraBitmap = editImage(cameraBitmap);
			}
			return cameraBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	
	}
	// Shown when capture is pressed with no open camera; the button only closes the dialog.
	public void alert() {
		
		
		AlertDialog.Builder ab=new AlertDialog.Builder(SubMenuActivity.this);
		ab.setMessage("! couldn't connect to the Camera Kidly Restart  Device");
		ab.setCancelable(false);
		ab.setTitle("Alert");
		ab.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	// Returns a new bitmap turned 90 degrees with its sides swapped, so 800x600 becomes 600x800.
	public Bitmap editImage(Bitmap src) {
		int degree = 90;
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, true);
		return src;
	}

	int flashtype;
	ProgressDialog dialog;
}
