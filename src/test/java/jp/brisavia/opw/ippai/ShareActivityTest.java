/*
 * Writes a one-frame 40x30 green GIF with GifEncoder, opens ShareActivity on its path and checks
 * both the shown picture and the share chooser, whose wrapped ACTION_SEND carries type image/gif
 * and the file's Uri as its stream.
 */
package jp.brisavia.opw.ippai;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void showsTheSavedGifAndSharesItAsAGif() throws IOException {
		File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "oppai_1.gif");
		Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(gif)) {
			GifEncoder encoder = new GifEncoder();
			encoder.start(out);
			encoder.addFrame(frame);
			// finish must come before the stream closes, as the GIF is complete only once its
			// trailer is written.
			encoder.finish();
		}

		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
				new Intent().putExtra("url", gif.getPath())).setup().get();
		Bitmap shown = ((BitmapDrawable)((ImageView)activity.findViewById(R.id.share_img))
				.getDrawable()).getBitmap();
		assertEquals(40, shown.getWidth());
		// (20, 15) is the centre of the 40x30 frame, so green there shows the frame was decoded
		// and shown.
		assertEquals(Color.GREEN, shown.getPixel(20, 15));

		activity.findViewById(R.id.share_btn).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent itself in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/gif", send.getType());
		assertEquals(Uri.fromFile(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
