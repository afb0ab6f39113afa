/*
 * Walks the photo half of MainActivity: the picker (nav2, request code 2) and camera (nav1,
 * request code 1) routes to the trim screen, decodeScaledBitmap's scaling and its null for data
 * that is no image, the trim frame's move, resize, rotate and crop onto the mark screen, and the
 * close button stepping back from the trim, mark and result screens. The screen checks read each
 * row's layout-param height, the field SlideAnimation sets, rather than a measured height. Every
 * test starts from AppDriver.launch and lets AppDriver.idle run queued work between steps.
 */
package jp.brisavia.opw.ippai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

	/**
	 * Reads the height set in the row's layout params; SlideAnimation writes this field at every
	 * step and leaves it at the end value.
	 */
	private static int height(MainActivity activity, int id) {
		return activity.findViewById(id).getLayoutParams().height;
	}

	private static void assertTrimScreen(MainActivity activity) {
		FrameLayout main = activity.findViewById(R.id.maincontainer);
		assertNotNull(activity.trimView);
		assertSame(main, activity.trimView.getParent());
		assertEquals(320, main.getHeight());
		// An 800x600 photo, sampled by 2 and scaled to a long side of 2 * screenWidth.
		assertEquals(640, activity.image.getWidth());
		assertEquals(480, activity.image.getHeight());
		// The trim screen collapses the title and nav rows and opens the menu row (50) and the
		// first header (48).
		assertEquals(0, height(activity, R.id.ttlcontainer));
		assertEquals(0, height(activity, R.id.navs));
		assertEquals(50, height(activity, R.id.menus));
		assertEquals(48, height(activity, R.id.headcontainer1));
	}

	private static void assertTitleScreen(MainActivity activity) {
		assertEquals(120, height(activity, R.id.ttlcontainer));
		assertEquals(50, height(activity, R.id.navs));
		assertEquals(0, height(activity, R.id.mainwrapper));
	}

	@Test
	public void pickedPhotoReachesTheTrimScreen() {
		MainActivity activity = AppDriver.launch();
		activity.findViewById(R.id.nav2).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The pick request asks for any image type under request code 2.
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		assertEquals(2, request.requestCode);
		// A pick that holds no image leaves the title as it was.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(
				AppDriver.register(activity, Uri.parse("content://photos/text"), "not an image".getBytes())));
		AppDriver.idle();
		assertNull(activity.trimView);
		assertEquals(120, activity.findViewById(R.id.ttlcontainer).getHeight());

		// AppDriver.pick taps nav2 again and this time answers with the 800x600 photo.
		AppDriver.pick(activity);
		assertTrimScreen(activity);
	}

	@Test
	public void cameraPhotoReachesTheTrimScreenAndCancelDeletesTheRow() {
		MainActivity activity = AppDriver.launch();
		activity.findViewById(R.id.nav1).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		assertEquals(1, request.requestCode);
		Uri row = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(),
				shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri().toString());

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(List.of(row), shadowOf(activity.getContentResolver()).getDeletedUris());
		assertNull(activity.trimView);

		activity.findViewById(R.id.nav1).performClick();
		request = shadowOf(activity).getNextStartedActivityForResult();
		// The second try registers the photo at the row's Uri and returns RESULT_OK with no data,
		// so the photo is read from the Uri the activity handed out.
		AppDriver.photo(activity, request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		AppDriver.idle();
		assertTrimScreen(activity);
	}

	@Test
	public void decodeScalesTheLongSideToTwiceTheDisplayAndRejectsNonImages() throws IOException {
		MainActivity activity = AppDriver.launch();
		Uri tall = AppDriver.register(activity, Uri.parse("content://photos/tall"),
				AppDriver.png(Bitmap.createBitmap(300, 1200, Bitmap.Config.ARGB_8888)));
		// Worked sizes: 300x1200 has the long side 1200, scaled to 640 with width 300 * 640 / 1200
		// = 160; a 100x50 picture is scaled up so its long side, the width, becomes 640; text
		// bytes give null.
		Bitmap decoded = activity.decodeScaledBitmap(tall);
		assertEquals(640, decoded.getHeight());
		assertEquals(160, decoded.getWidth());
		Uri small = AppDriver.register(activity, Uri.parse("content://photos/small"),
				AppDriver.png(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		assertEquals(640, activity.decodeScaledBitmap(small).getWidth());
		Uri text = AppDriver.register(activity, Uri.parse("content://photos/text"),
				"not an image".getBytes());
		assertNull(activity.decodeScaledBitmap(text));
	}

	@Test
	public void trimFrameMovesResizesRotatesAndCrops() {
		MainActivity activity = AppDriver.launch();
		AppDriver.pick(activity);
		TrimView trim = activity.trimView;
		// 320x240 of content in a 320x320 view: a 300 frame centred at (160, 160).
		List<Integer> start = trim.getTrimData();
		// Dragging inside the frame moves it by the finger's (-20, -10) and leaves its size alone.
		AppDriver.drag(trim, 160, 160, 140, 150);
		List<Integer> moved = trim.getTrimData();
		assertEquals(start.get(0) - 20, (int)moved.get(0));
		assertEquals(start.get(1) - 10, (int)moved.get(1));
		assertEquals(start.get(2), moved.get(2));
		// On the right edge, a drag inwards narrows the frame by at most 5% an event.
		AppDriver.drag(trim, 295, 150, 200, 150);
		// drag sends a single move event, so the 95 px pull narrows the 300 frame by 5%, 15, to
		// 285; the height at index 3 does not change.
		assertEquals(285, (int)trim.getTrimData().get(2));
		assertEquals(start.get(3), trim.getTrimData().get(3));

		// menu1 turns the picture a quarter turn, so 640x480 becomes 480x640.
		activity.findViewById(R.id.menu1).performClick();
		assertEquals(480, activity.image.getWidth());
		assertEquals(640, activity.image.getHeight());

		// menu2 crops to the frame and moves to the mark screen: the trim view is dropped, the
		// marks join the main container, the picture's long side becomes 320, and the start row
		// (50) and second header (48) open while the menu row closes.
		activity.findViewById(R.id.menu2).performClick();
		AppDriver.idle();
		assertNull(activity.trimView);
		assertSame(activity.findViewById(R.id.maincontainer), activity.markView.getParent());
		assertEquals(320, Math.max(activity.image.getWidth(), activity.image.getHeight()));
		assertEquals(0, height(activity, R.id.menus));
		assertEquals(50, height(activity, R.id.startcontainer));
		assertEquals(48, height(activity, R.id.headcontainer2));
	}

	/**
	 * Lists live threads whose names start the way java.util.Timer names its threads by default.
	 */
	private static List<Thread> timerThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> thread.getName().startsWith("Timer-")).collect(Collectors.toList());
	}

	@Test
	public void closeStepsBackFromEachScreen() throws InterruptedException {
		MainActivity activity = AppDriver.launch();
		AppDriver.pick(activity);
		activity.findViewById(R.id.closebtn).performClick();
		AppDriver.idle();
		assertNull(activity.trimView);
		assertEquals(1, ((FrameLayout)activity.findViewById(R.id.maincontainer)).getChildCount());
		assertTitleScreen(activity);

		AppDriver.pickAndCrop(activity);
		// The snapshot taken on the mark screen must lose exactly one thread after close, the
		// marks' redraw timer.
		List<Thread> timers = timerThreads();
		activity.findViewById(R.id.closebtn).performClick();
		AppDriver.idle();
		assertNull(activity.markView);
		// The removed marks stop their redraw timer.
		Thread.sleep(200);
		assertEquals(1, timers.stream().filter(timer -> !timer.isAlive()).count());
		assertEquals(1, ((FrameLayout)activity.findViewById(R.id.maincontainer)).getChildCount());
		assertTitleScreen(activity);

		// From the result screen, close goes back to the marks rather than the title: the result
		// view leaves the container, the marks are on top again, and the wave row closes while the
		// start row stays open.
		MeshWarpView result = AppDriver.animate(activity);
		activity.findViewById(R.id.closebtn).performClick();
		AppDriver.idle();
		// Ends the removed view's surface by hand, as the other tests do after animating.
		result.surfaceDestroyed(null);
		assertNull(activity.resultView);
		assertNull(result.getParent());
		FrameLayout main = activity.findViewById(R.id.maincontainer);
		assertSame(activity.markView, main.getChildAt(main.getChildCount() - 1));
		assertEquals(50, height(activity, R.id.startcontainer));
		assertEquals(0, height(activity, R.id.wavecontainer));
	}
}
