package jp.brisavia.opw.ippai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

@RunWith(RobolectricTestRunner.class)
public class AnimateAndSaveTest {
	// The mesh vertex at row 11, column 17 lies at (226, 149) on the 320x320 surface, beside the
	// first mark at (230, 150); vertex 0 is the photo's top left corner, far from both marks.
	private static final int nearMark = (11 * 25 + 17) * 2 + 1;

	/** A copy of one of the view's vertex arrays, which its animation thread keeps changing. */
	private static float[] mesh(MeshWarpView view, String name) {
		try {
			Field field = MeshWarpView.class.getDeclaredField(name);
			field.setAccessible(true);
			return ((float[])field.get(view)).clone();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static float maxOffset(MeshWarpView view) {
		float[] verts = mesh(view, "meshVerts");
		float[] rest = mesh(view, "restPositions");
		float max = 0;
		for (int i = 0; i < verts.length; i++) {
			max = Math.max(max, Math.abs(verts[i] - rest[i]));
		}
		return max;
	}

	private static boolean within(int seconds, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	/** The largest offset from rest seen over a span, so that a swing through rest is not taken for rest. */
	private static float peakOffset(MeshWarpView view, long millis) {
		float peak = 0;
		try {
			for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
				peak = Math.max(peak, maxOffset(view));
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return peak;
	}

	@Test
	public void marksMoveAndResizeAndStartJigglesTheMarkedSpots() throws Exception {
		MainActivity activity = AppDriver.launch();
		AppDriver.pickAndCrop(activity);
		TwinCircleView marks = activity.markView;
		// The 320x256 crop lies centred in 320x320: marks at (240, 160) and (80, 160), size 64.
		AppDriver.drag(marks, 240, 160, 230, 150);
		int[] points = marks.getPointData();
		assertEquals(230, points[0]);
		assertEquals(150, points[1]);
		// A drag on the second mark's lower edge shrinks it, at most 5% an event and no smaller
		// than a sixth of the photo's width once drawn.
		AppDriver.touch(marks, MotionEvent.ACTION_DOWN, 80, 190);
		AppDriver.touch(marks, MotionEvent.ACTION_MOVE, 80, 185);
		assertEquals(60, marks.getPointData()[5]);
		for (int y = 184; y > 160; y--) {
			AppDriver.touch(marks, MotionEvent.ACTION_MOVE, 80, y);
		}
		AppDriver.touch(marks, MotionEvent.ACTION_UP, 80, 161);
		marks.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
		assertEquals(53, marks.getPointData()[5]);

		MeshWarpView result = AppDriver.animate(activity);
		FrameLayout main = activity.findViewById(R.id.maincontainer);
		assertSame(result, main.getChildAt(main.getChildCount() - 1));
		try {
			float[] first = mesh(result, "meshVerts");
			float[] rest = mesh(result, "restPositions");
			assertEquals(rest[0], first[0], 0);
			assertEquals(rest[1], first[1], 0);
			assertTrue(Math.abs(first[nearMark] - rest[nearMark]) > 2);
			assertTrue(within(5, () -> mesh(result, "meshVerts")[nearMark] != first[nearMark]));
			// A second size change, as on rotation, leaves one animation thread running.
			Field thread = MeshWarpView.class.getDeclaredField("animThread");
			thread.setAccessible(true);
			Thread before = (Thread)thread.get(result);
			shadowOf(result).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 320);
			before.join(1000);
			assertFalse(before.isAlive());
		} finally {
			result.surfaceDestroyed(null);
		}
	}

	@Test
	public void waveShakesTheSettledMesh() throws Exception {
		MainActivity activity = AppDriver.launch();
		MeshWarpView result = AppDriver.animate(activity);
		try {
			assertTrue(within(30, () -> peakOffset(result, 1000) < 0.3f));
			activity.findViewById(R.id.wave_btn).performClick();
			assertTrue(peakOffset(result, 2000) > 2f);
		} finally {
			result.surfaceDestroyed(null);
		}
	}

	@Test
	public void saveWritesATwentyFrameGifOfThePhotoAndHandsItToShare() throws Exception {
		MainActivity activity = AppDriver.launch();
		AppDriver.animate(activity);
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
			// Drops the requests made on the way here.
		}
		activity.findViewById(R.id.headimg3_btn).performClick();
		assertTrue(within(60, () -> shadowOf(activity).peekNextStartedActivityForResult() != null));

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		Intent share = started.intent;
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		File gif = new File(share.getStringExtra("url"));
		assertEquals(Environment.getExternalStorageDirectory(), gif.getParentFile());
		assertTrue(gif.getName().matches("oppai_\\d+\\.gif"));

		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
			reader.setInput(in);
			assertEquals(20, reader.getNumImages(true));
			// The 320x320 surface over pixelScale 320 / 400.
			BufferedImage frame = reader.read(0);
			assertEquals(400, frame.getWidth());
			assertEquals(400, frame.getHeight());
			// The photo's red left and blue right, outside the photo the frame's black.
			assertEquals(0xFF0000, frame.getRGB(60, 200) & 0xFFFFFF);
			assertEquals(0x0000FF, frame.getRGB(350, 200) & 0xFFFFFF);
			assertEquals(0x000000, frame.getRGB(200, 10) & 0xFFFFFF);
			// About 100 ms a frame, looping forever.
			IIOMetadataNode meta = (IIOMetadataNode)reader.getImageMetadata(0)
					.getAsTree("javax_imageio_gif_image_1.0");
			IIOMetadataNode control = (IIOMetadataNode)meta.getElementsByTagName("GraphicControlExtension").item(0);
			assertEquals("10", control.getAttribute("delayTime"));
			IIOMetadataNode loop = (IIOMetadataNode)meta.getElementsByTagName("ApplicationExtension").item(0);
			assertEquals("NETSCAPE", loop.getAttribute("applicationID"));
			assertArrayEquals(new byte[] {1, 0, 0}, (byte[])loop.getUserObject());
		}

		boolean registered = false;
		for (ShadowContentResolver.InsertStatement insert
				: shadowOf(activity.getContentResolver()).getInsertStatements()) {
			registered |= gif.getPath().equals(insert.getContentValues().getAsString(MediaStore.Images.Media.DATA))
					&& "image/gif".equals(insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
		}
		assertTrue(registered);
	}
}
