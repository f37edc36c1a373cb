package com.prinovan.couplecameraphotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start under Robolectric, the app's host here (mvn -B test -Dtest=Launch): on a device with a
 * back and a front camera, a flash and stepwise zoom, it starts the manifest's launcher activity,
 * creates its camera surface as the window would and draws the screen into target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Describes the device: its cameras (0 back, 1 front), their zoom, and whether it has a flash. */
	static void device(int cameras, boolean flash, boolean zoom, boolean smoothZoom, int maxZoom) {
		ShadowCamera.clearCameraInfo();
		ReflectionHelpers.<Map<?, ?>>getStaticField(ShadowCamera.class, "cameraParameters").clear();
		CameraStandIn.lens.clear();
		CameraStandIn.inUse.clear();
		for (int id = 0; id < cameras; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
			Camera camera = Camera.open(id);
			Camera.Parameters parameters = camera.getParameters();
			parameters.set("zoom-supported", String.valueOf(zoom));
			parameters.set("smooth-zoom-supported", String.valueOf(smoothZoom));
			parameters.set("max-zoom", maxZoom);
			camera.release();
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
	}

	/** Starts the launcher activity and creates its camera surface. */
	@SuppressWarnings("unchecked")
	static Activity start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type =
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		createSurface(activity);
		return activity;
	}

	/** Creates the camera surface as the window would: surfaceCreated, then surfaceChanged. */
	static void createSurface(Activity activity) {
		SurfaceView surface = activity.findViewById(R.id.cameraSurfaceView);
		FakeSurfaceHolder holder = holder(activity);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static FakeSurfaceHolder holder(Activity activity) {
		SurfaceView surface = activity.findViewById(R.id.cameraSurfaceView);
		return shadowOf(surface).getFakeSurfaceHolder();
	}

	@Test
	public void launch() throws Exception {
		device(2, true, true, false, 3);
		Activity activity = start();
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + "; screen drawn into target/screen.png");
	}
}
