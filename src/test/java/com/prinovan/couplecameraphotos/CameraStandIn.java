// Stands in for the device's camera under Robolectric. Like a device, it stops the preview when it
// takes a picture and hands the JPEG callback the picture in front of the lens (queued in lens by a
// test or the start); a smooth zoom ends at the value asked for.
package com.prinovan.couplecameraphotos;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;

import java.util.ArrayDeque;
import java.util.Deque;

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

	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
		flashOfLastShot = camera.getParameters().getFlashMode();
		super.takePicture(shutter, raw, null);
		stopPreview();
		if (jpeg != null) {
			jpeg.onPictureTaken(lens.poll(), camera);
		}
	}

	@Implementation
	protected void startSmoothZoom(int value) {
		camera.getParameters().setZoom(value);
	}
}
