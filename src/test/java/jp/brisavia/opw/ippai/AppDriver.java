package jp.brisavia.opw.ippai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

/**
 * Drives MainActivity as a user and the host would: taps, touches, the picker's reply, the
 * surface's size.
 */
final class AppDriver {
	private AppDriver() {}

	static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	/** Registers at uri an 800x600 photo, red on its left half and blue on its right. */
	static Uri photo(Activity activity, Uri uri) {
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(bitmap).drawRect(0, 0, 400, 600, red);
		return register(activity, uri, png(bitmap));
	}

	static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	static Uri register(Activity activity, Uri uri, byte[] bytes) {
		shadowOf(activity.getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
		return uri;
	}

	/** nav2, then the picker answers with the photo: the trim screen. */
	static void pick(MainActivity activity) {
		activity.findViewById(R.id.nav2).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
				new Intent().setData(photo(activity, Uri.parse("content://photos/picked"))));
		idle();
	}

	/** From the title to the mark screen. */
	static void pickAndCrop(MainActivity activity) {
		pick(activity);
		activity.findViewById(R.id.menu2).performClick();
		idle();
	}

	/** From the title to the result screen, its surface laid out as the host would. */
	static MeshWarpView animate(MainActivity activity) {
		pickAndCrop(activity);
		activity.findViewById(R.id.start_btn).performClick();
		idle();
		FrameLayout main = activity.findViewById(R.id.maincontainer);
		shadowOf(activity.resultView).getFakeSurfaceHolder()
				.emitSurfaceChanged(0, main.getWidth(), main.getHeight());
		return activity.resultView;
	}

	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
