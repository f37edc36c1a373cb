package com.prinovan.couplecameraphotos;

import static com.prinovan.couplecameraphotos.Launch.device;
import static com.prinovan.couplecameraphotos.Launch.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.prinovan.couplecameraphotos.activities.SaveActivity;
import com.prinovan.couplecameraphotos.activities.SubMenuActivity;
import com.prinovan.couplecameraphotos.activities.UniversalClass;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SubMenuActivityTest {
	/**
	 * SHOOTING lists the controls visible while a half is still to be shot. DONE lists the two
	 * that replace them once both halves exist.
	 */
	static final int[] SHOOTING = { R.id.btnCapture, R.id.CAMERA_ZOOM_CONTROLS, R.id.gallery, R.id.camerabtn };
	static final int[] DONE = { R.id.next, R.id.retake };

	@Test
	public void startOpensTheBackCameraTurnedForPortraitWithTheControls() throws Exception {
		// The default portrait configuration means the back camera, facing 0, must be turned by 90
		// degrees both for the preview and for the picture's rotation parameter.
		device(2, true, true, false, 3);
		Activity activity = start();
		Window window = activity.getWindow();
		assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		ShadowCamera camera = shadowOf(camera(activity));
		assertTrue(camera.isPreviewing());
		assertEquals(90, camera.getDisplayOrientation());
		assertEquals("90", camera(activity).getParameters().get("rotation"));
		assertShown(activity, true, SHOOTING);
		assertShown(activity, true, R.id.flashbtn);
		assertShown(activity, false, DONE);
	}

	@Test
	public void landscapeTurnsNothingAndNoFlashHidesItsButton() throws Exception {
		// The "+land" qualifier makes the activity start in landscape, where nothing is turned. A
		// false flash makes the package manager report no flash feature.
		RuntimeEnvironment.setQualifiers("+land");
		device(1, false, true, false, 3);
		Activity activity = start();
		assertEquals(0, shadowOf(camera(activity)).getDisplayOrientation());
		assertEquals("0", camera(activity).getParameters().get("rotation"));
		assertShown(activity, false, R.id.flashbtn);
	}

	@Test
	public void flashMenuChoosesTheModeOfTheNextCapture() throws Exception {
		device(1, true, false, false, 0);
		Activity activity = start();
		click(activity, R.id.flashbtn);
		assertShown(activity, true, R.id.flashrl);
		// The flash button toggles the menu: a second click closes it.
		click(activity, R.id.flashbtn);
		assertShown(activity, false, R.id.flashrl);
		int[][] choices = { { R.id.flashoff, R.drawable.flashoffbtn }, { R.id.flashon, R.drawable.flashonbtn },
				{ R.id.flashauto, R.drawable.flashautobtn } };
		String[] modes = { "off", "on", "auto" };
		for (int i = 0; i < modes.length; i++) {
			click(activity, R.id.flashbtn);
			click(activity, choices[i][0]);
			assertShown(activity, false, R.id.flashrl);
			View button = activity.findViewById(R.id.flashbtn);
			assertEquals(choices[i][1], shadowOf(button.getBackground()).getCreatedFromResId());
			CameraStandIn.lens.add(jpeg(120, 160, Color.RED, Color.GREEN));
			click(activity, R.id.btnCapture);
			assertEquals(modes[i], CameraStandIn.flashOfLastShot);
			// After the shot the camera reads "off" again, so a choice applies to the next capture
			// only.
			assertEquals("off", camera(activity).getParameters().getFlashMode());
			// After the second capture (i equal to 1) both halves exist and the capture button is
			// hidden, so the third round needs a retake first; otherwise click fails on the hidden
			// button.
			if (i == 1) {
				click(activity, R.id.retake);
			}
		}
	}

	@Test
	public void zoomStepsWithinItsRangeOrSmoothlyOrHides() throws Exception {
		// With max zoom 2, three steps in stop at 2 and three steps out stop at 0, so the value
		// stays within 0..max.
		device(1, false, true, false, 2);
		Activity activity = start();
		for (int i = 0; i < 3; i++) {
			zoom(activity, "zoomIn");
		}
		assertEquals(2, camera(activity).getParameters().getZoom());
		for (int i = 0; i < 3; i++) {
			zoom(activity, "zoomOut");
		}
		assertEquals(0, camera(activity).getParameters().getZoom());

		device(1, false, true, true, 2);
		activity = start();
		zoom(activity, "zoomIn");
		assertEquals(1, camera(activity).getParameters().getZoom());

		device(1, false, false, false, 0);
		assertShown(start(), false, R.id.CAMERA_ZOOM_CONTROLS);
	}

	@Test
	public void twinCaptureKeepsTheLeftHalfThenTheRightHalfOfUprightPictures() throws Exception {
		device(1, false, true, false, 2);
		Activity activity = start();
		// landscape: turned clockwise, its left side comes to the top of the upright picture
		CameraStandIn.lens.add(jpeg(160, 120, Color.RED, Color.GREEN));
		View capture = activity.findViewById(R.id.btnCapture);
		capture.performClick();
		// until the picture arrives a second tap can't reach the camera
		assertFalse(capture.isEnabled());
		shadowOf(Looper.getMainLooper()).idle();
		// Worked numbers: the 160x120 picture turned clockwise is 120x160, red on top and green
		// below. Its left half is 60x160, so (30,20) is red and (30,140) is green.
		Bitmap left = shown(activity, R.id.testimg1);
		assertEquals(60, left.getWidth());
		assertEquals(160, left.getHeight());
		assertColour(Color.RED, left.getPixel(30, 20));
		assertColour(Color.GREEN, left.getPixel(30, 140));
		// After the first half the preview runs again and the shooting controls stay, ready for
		// the second half.
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		assertShown(activity, true, SHOOTING);

		// A 120x160 picture is already upright. Its right half, 60 pixels wide, is all yellow, so
		// its middle (30,80) must be yellow.
		CameraStandIn.lens.add(jpeg(120, 160, Color.BLUE, Color.YELLOW));
		click(activity, R.id.btnCapture);
		Bitmap right = shown(activity, R.id.testimg2);
		assertEquals(60, right.getWidth());
		assertEquals(160, right.getHeight());
		assertColour(Color.YELLOW, right.getPixel(30, 80));
		assertShown(activity, false, SHOOTING);
		assertShown(activity, true, DONE);
	}

	@Test
	public void retakeClearsBothHalvesAndShootsTheLeftOneAgain() throws Exception {
		device(1, false, true, false, 2);
		Activity activity = start();
		twoShots(activity);
		// Retake must drop both images, restart the preview and bring back capture and zoom, so
		// that the next shot fills the left half again.
		click(activity, R.id.retake);
		assertNull(shown(activity, R.id.testimg1));
		assertNull(shown(activity, R.id.testimg2));
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		assertShown(activity, false, DONE);
		assertShown(activity, true, R.id.btnCapture, R.id.CAMERA_ZOOM_CONTROLS);

		CameraStandIn.lens.add(jpeg(120, 160, Color.BLUE, Color.YELLOW));
		click(activity, R.id.btnCapture);
		// The new shot's left half is blue, so testimg1 shows blue and testimg2 stays empty.
		assertColour(Color.BLUE, shown(activity, R.id.testimg1).getPixel(30, 80));
		assertNull(shown(activity, R.id.testimg2));
	}

	@Test
	public void nextPutsBothHalvesSideBySideAndOpensSave() throws Exception {
		device(1, false, true, false, 2);
		Activity activity = start();
		twoShots(activity);
		click(activity, R.id.next);
		Bitmap twin = UniversalClass.twinimg;
		View images = activity.findViewById(R.id.imgll);
		// The combined image matches the imgll layout that holds both halves. Its first quarter
		// must show the first shot's red left half, and its third quarter the second shot's yellow
		// right half.
		assertEquals(images.getWidth(), twin.getWidth());
		assertEquals(images.getHeight(), twin.getHeight());
		assertColour(Color.RED, twin.getPixel(twin.getWidth() / 4, twin.getHeight() / 2));
		assertColour(Color.YELLOW, twin.getPixel(twin.getWidth() * 3 / 4, twin.getHeight() / 2));
		assertEquals(SaveActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void frontAndBackSwitchCamerasAndStayChosenWhenTheSurfaceReturns() throws Exception {
		device(2, false, true, false, 2);
		Activity activity = start();
		// Camera 0 is zoomed one step first, so the check below shows that a switched camera does
		// not inherit that zoom.
		zoom(activity, "zoomIn");
		int[] buttons = { R.id.gallery, R.id.camerabtn };
		// For i 0 the test clicks gallery, which must open camera 1; for i 1 it clicks camerabtn,
		// which must open camera 0. So 1 - i is the expected id.
		for (int i = 0; i < 2; i++) {
			click(activity, buttons[i]);
			assertEquals(1 - i, ShadowCamera.getLastOpenedCameraId());
			// the camera just opened starts unzoomed
			zoom(activity, "zoomIn");
			assertEquals(1, camera(activity).getParameters().getZoom());
			assertEquals(90, shadowOf(camera(activity)).getDisplayOrientation());
			assertTrue(shadowOf(camera(activity)).isPreviewing());
			// Destroying and recreating the surface must reopen the camera that was chosen, not
			// camera 0 by default.
			destroySurface(activity);
			Launch.createSurface(activity);
			assertEquals(1 - i, ShadowCamera.getLastOpenedCameraId());
		}

		// With a single camera, asking for the other one shows an alert, and camera 0 stays the
		// last one opened.
		device(1, false, true, false, 2);
		activity = start();
		click(activity, R.id.gallery);
		assertEquals("Device Having Only one Camera", alert());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void withoutACameraCaptureAlertsAndTakesNoPicture() throws Exception {
		device(1, false, true, false, 2);
		Activity activity = start();
		Camera camera = camera(activity);
		destroySurface(activity);
		assertTrue(shadowOf(camera).isReleased());
		CameraStandIn.lens.add(jpeg(120, 160, Color.RED, Color.GREEN));
		// Capturing without a camera shows an alert and takes no picture. The queued picture stays
		// in lens, and testimg1 stays empty.
		click(activity, R.id.btnCapture);
		assertEquals("! couldn't connect to the Camera Kidly Restart  Device", alert());
		assertEquals(1, CameraStandIn.lens.size());
		assertNull(shown(activity, R.id.testimg1));

		// another app holds the back camera: the start says so, and Front still opens camera 1
		device(2, false, true, false, 2);
		// Opening camera 0 here puts it in CameraStandIn.inUse, so the activity's own open throws.
		// The start shows a toast rather than stopping.
		Camera.open(0);
		activity = start();
		assertEquals("! couldn't connect to the Camera", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.gallery);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(activity)).isPreviewing());
	}

	@Test
	public void getOrientationReadsOneRowOnly() {
		// A one-element array lets the anonymous provider return the cursor that each case
		// replaces.
		MatrixCursor[] rows = new MatrixCursor[1];
		ShadowContentResolver.registerProviderInternal("photos", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return rows[0];
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		Uri photo = Uri.parse("content://photos/1");
		// One row of 90 gives 90; no row, or more than one row, gives -1.
		int[][] cases = { { 90 }, {}, { 90, 180 } };
		int[] expected = { 90, -1, -1 };
		for (int i = 0; i < cases.length; i++) {
			rows[0] = new MatrixCursor(new String[] { "orientation" });
			for (int degrees : cases[i]) {
				rows[0].addRow(new Object[] { degrees });
			}
			assertEquals(expected[i], SubMenuActivity.getOrientation(RuntimeEnvironment.getApplication(), photo));
		}
	}

	@Test
	public void galleryBackgroundDecodesAtHalfSizeTurnedUpright() throws Exception {
		device(1, false, true, false, 2);
		SubMenuActivity activity = (SubMenuActivity) start();
		View bar = activity.findViewById(R.id.progressBar);
		// Worked numbers: 160x120 decoded at half size is 80x60. Turned upright it is 60x80 with
		// the red left side on top, so (30,10) is red.
		UniversalClass.data = jpeg(160, 120, Color.RED, Color.GREEN);
		SubMenuActivity.GalleryBackground task = activity.new GalleryBackground();
		// Runnable::run does the background work on this thread. The bar is visible as soon as the
		// task starts and is hidden only once the main looper is idled.
		task.executeOnExecutor(Runnable::run);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Bitmap result = task.get();
		assertEquals(60, result.getWidth());
		assertEquals(80, result.getHeight());
		assertColour(Color.RED, result.getPixel(30, 10));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bar.getVisibility());

		// A 120x160 picture is already upright: at half size it is 60x80, and red stays on the
		// left, so (10,40) is red.
		UniversalClass.data = jpeg(120, 160, Color.RED, Color.GREEN);
		task = activity.new GalleryBackground();
		task.executeOnExecutor(Runnable::run);
		assertEquals(60, task.get().getWidth());
		assertColour(Color.RED, task.get().getPixel(10, 40));
	}

	/** A JPEG picture whose left half is one colour and right half another. */
	static byte[] jpeg(int width, int height, int left, int right) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// Integer division puts the middle column of an odd width in the right colour.
				picture.setPixel(x, y, x < width / 2 ? left : right);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Even at quality 100 JPEG shifts colours slightly, which is why assertColour allows a
		// tolerance.
		picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Both pictures are queued before the two taps, and the final idle delivers any callback still
	 * waiting on the main looper.
	 */
	static void twoShots(Activity activity) {
		CameraStandIn.lens.add(jpeg(120, 160, Color.RED, Color.GREEN));
		CameraStandIn.lens.add(jpeg(120, 160, Color.BLUE, Color.YELLOW));
		click(activity, R.id.btnCapture);
		click(activity, R.id.btnCapture);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Camera camera(Activity activity) {
		// The activity's private field named camera is read by reflection, so each test that uses
		// this depends on that field name.
		return ReflectionHelpers.getField(activity, "camera");
	}

	static void destroySurface(Activity activity) {
		for (SurfaceHolder.Callback callback : Launch.holder(activity).getCallbacks()) {
			callback.surfaceDestroyed(Launch.holder(activity));
		}
	}

	static void click(Activity activity, int id) {
		// checkedPerformClick throws when the view is hidden or disabled. The assertion fails when
		// performClick returns false, meaning no click listener ran.
		assertTrue(shadowOf((View) activity.findViewById(id)).checkedPerformClick());
	}

	static void zoom(Activity activity, String button) {
		View zoom = activity.findViewById(R.id.CAMERA_ZOOM_CONTROLS);
		// The zoom buttons carry the framework's own ids inside the zoom controls, looked up by
		// name in the android package. Unlike click, performClick does not check visibility.
		zoom.findViewById(activity.getResources().getIdentifier(button, "id", "android")).performClick();
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Bitmap shown(Activity activity, int id) {
		BitmapDrawable image = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
		// Returns null when the ImageView has no drawable, as after a retake.
		return image == null ? null : image.getBitmap();
	}

	static void assertShown(Activity activity, boolean shown, int... ids) {
		for (int id : ids) {
			// The resource entry name serves as the failure message, naming the view with the
			// wrong visibility.
			assertEquals(activity.getResources().getResourceEntryName(id), shown,
					activity.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	static void assertColour(int expected, int actual) {
		// Sums the red, green and blue differences and ignores alpha. For example, ff0000 against
		// fa0a05 differs by 5+10+5 = 20 and passes; any sum above 60 fails.
		int difference = Math.abs(Color.red(expected) - Color.red(actual))
				+ Math.abs(Color.green(expected) - Color.green(actual))
				+ Math.abs(Color.blue(expected) - Color.blue(actual));
		assertFalse(String.format("%08x is not %08x", actual, expected), difference > 60);
	}
}
