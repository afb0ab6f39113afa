package jp.brisavia.opw.ippai;

import android.graphics.Bitmap;
import android.util.Log;

import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes Bitmaps as the frames of a GIF that loops forever, handing the encoding on to
 * com.squareup.gifencoder. The GIF takes the first frame's size.
 */
public class GifEncoder {
	// Each frame that exportGif keeps stands for three 33 ms steps of the live animation.
	private static final long frameDelayMs = 100;

	private OutputStream outputStream;
	private com.squareup.gifencoder.GifEncoder encoder;

	public void start(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public void addFrame(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			if (encoder == null) {
				// Loop count 0 repeats forever.
				encoder = new com.squareup.gifencoder.GifEncoder(outputStream, width, height, 0);
			}
			encoder.addImage(pixels, width, new ImageOptions().setDelay(frameDelayMs, TimeUnit.MILLISECONDS));
		} catch (IOException e) {
			Log.e("ERROR", e.toString());
		}
	}

	/**
	 * Writes the trailer; the GIF is complete only after this.
	 */
	public void finish() {
		try {
			if (encoder != null) {
				encoder.finishEncoding();
			}
		} catch (IOException e) {
			Log.e("ERROR", e.toString());
		}
	}
}
