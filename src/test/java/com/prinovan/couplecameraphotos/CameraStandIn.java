// Stands in for the device's camera under Robolectric. Like a device, it opens no camera that is in
// use, stops the preview when it takes a picture and later hands the JPEG callback, on the main
// looper, the picture that was in front of the lens (queued in lens by a test or the start); a
// smooth zoom ends at the value asked for.
package com.prinovan.couplecameraphotos;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
	/** JPEG pictures in front of the lens; each shot takes the next one. */
	public static final Deque<byte[]> lens = new ArrayDeque<>();
	/** The flash mode the camera had when it took its last picture. */
	public static String flashOfLastShot;
	/** The open cameras by id. */
	public static final Map<Integer, Camera> inUse = new HashMap<>();

	@RealObject
	private Camera camera;

	@Implementation
	protected static Camera open() {
		return open(0);
	}

	@Implementation
	protected static Camera open(int id) {
		if (inUse.containsKey(id)) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		inUse.put(id, ShadowCamera.open(id));
		return inUse.get(id);
	}

	@Implementation
	@Override
	protected void release() {
		super.release();
		inUse.values().remove(camera);
	}

	@Implementation
	@Override
	protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
		flashOfLastShot = camera.getParameters().getFlashMode();
		super.takePicture(shutter, raw, null);
		stopPreview();
		if (jpeg != null) {
			byte[] picture = lens.poll();
			new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture, camera));
		}
	}

	@Implementation
	protected void startSmoothZoom(int value) {
		camera.getParameters().setZoom(value);
	}
}
