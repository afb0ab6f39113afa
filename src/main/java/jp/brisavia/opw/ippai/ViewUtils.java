/*
 * Loads images for display and tears views down. loadBitmap tries a localised asset, then the
 * plain asset, then a file in app-private storage. It decodes the first one that succeeds and
 * returns a copy transformed by SharedState.transform, or null if none succeeds. The loader keeps
 * its streams, options, buffer and intermediate bitmap in static fields that all calls share.
 * recycleView strips drawables, listeners and adapters from a view tree and detaches it, and
 * setPressFeedback dims an ImageView while it is pressed.
 */
package jp.brisavia.opw.ippai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.Locale;

public class ViewUtils {
	private static BufferedInputStream inputStream;
	private static BitmapFactory.Options decodeOptions;
	private static FileInputStream fileInputStream;
	private static BufferedInputStream bufferedFileStream;
	private static ByteArrayOutputStream byteBuffer;
	private static Bitmap decodedBitmap;
	/**
	 * Chunk buffer used to copy a stored file into byteBuffer.
	 */
	private static byte[] readBuffer = new byte[1024];

	/**
	 * RGB_565 has no alpha channel, so any transparency in the image is lost.
	 */
	public static Bitmap loadBitmap( Context context,  String filePath ) {
		return ViewUtils.decodeBitmap( context, filePath
				, Bitmap.Config.RGB_565 );
	}

	private static Bitmap decodeBitmap( Context context,  String filePath
			, Bitmap.Config decodeOption ) {
		// The options are built on the first call only, so the config passed then applies to every
		// later call.
		if( ViewUtils.decodeOptions == null ) {
			ViewUtils.decodeOptions = new BitmapFactory.Options();
			ViewUtils.decodeOptions.inPreferredConfig = decodeOption;
			ViewUtils.decodeOptions.inPurgeable = true;
		}
		// Reset so that a bitmap from an earlier call can't satisfy the null checks below.
		ViewUtils.decodedBitmap = null;

		// 日本語対応
		String locale = Locale.getDefault().toString();
		// A locale such as ja_JP skips the en/ asset. Any other locale tries en/ plus filePath
		// first, and a missing asset throws into the empty catch and falls through.
		if( !locale.toLowerCase().contains( "ja" ) ) {
			try {
				ViewUtils.inputStream = new BufferedInputStream( SharedState.assets
						.open( "en/" + filePath ), 8192 );
				ViewUtils.decodedBitmap = BitmapFactory.decodeStream( ViewUtils.inputStream
						, null, ViewUtils.decodeOptions );
				ViewUtils.inputStream.close();
				ViewUtils.inputStream = null;
			} catch (Exception e) {
			}
		}

		// アセットの該当ファイルを読み込む
		if( ViewUtils.decodedBitmap == null ) {
			try {
				ViewUtils.inputStream = new BufferedInputStream( SharedState.assets
						.open( filePath ), 8192 );
				ViewUtils.decodedBitmap = BitmapFactory.decodeStream( ViewUtils.inputStream
						, null, ViewUtils.decodeOptions );
				ViewUtils.inputStream.close();
				ViewUtils.inputStream = null;
			} catch (Exception e) {
			}
		}
		// 無ければデバイスに保存されたファイルを読み込む
		if( ViewUtils.decodedBitmap == null ) {
			try {
				// Stored files use flat names, so a path such as img/a.png is read as img__a.png.
				ViewUtils.fileInputStream = context.openFileInput(
						 filePath.replace( "/", "__" ) );
				ViewUtils.bufferedFileStream = new BufferedInputStream( ViewUtils.fileInputStream );
				ViewUtils.byteBuffer = new ByteArrayOutputStream();
				int readLength;
				// read returns -1 at the end of the stream; the whole file is gathered before
				// decoding.
				while( ( readLength = ViewUtils.bufferedFileStream.read( ViewUtils.readBuffer ) ) >= 0 ) {
					ViewUtils.byteBuffer.write( ViewUtils.readBuffer, 0, readLength );
				}
				byte[] byteArray = ViewUtils.byteBuffer.toByteArray();
				ViewUtils.decodedBitmap = BitmapFactory.decodeByteArray( byteArray
						, 0, byteArray.length );
				ViewUtils.fileInputStream.close();
				ViewUtils.bufferedFileStream.close();
				ViewUtils.byteBuffer.close();
				ViewUtils.fileInputStream = null;
				ViewUtils.bufferedFileStream = null;
				ViewUtils.byteBuffer = null;
			} catch( Exception e ) {
				// Only this third source logs its failure; the asset attempts fail silently.
				Log.e( "e", e.toString() );
			}
			// Cleared again here because a failure skips the assignments above.
			ViewUtils.fileInputStream = null;
			ViewUtils.bufferedFileStream = null;
			ViewUtils.byteBuffer = null;
		}

		Bitmap result = null;
		if( ViewUtils.decodedBitmap == null ) {
			result = null;
		} else {
			// Copies the bitmap through SharedState.transform with filtering on. The decoded
			// bitmap is then dropped and only the copy is returned.
			result = Bitmap.createBitmap( ViewUtils.decodedBitmap
					, 0, 0
					, ViewUtils.decodedBitmap.getWidth()
					, ViewUtils.decodedBitmap.getHeight()
					, SharedState.transform, true );
			ViewUtils.decodedBitmap = null;
		}

		return result;
	}

	/**
	 * 渡したViewの内容をすべて空にし、ViewおよびViewにぶら下がっているViewも含めて破棄する
	 * @param targetView 解放を実行するView、またはそのViewが属しているViewGroup
	 */
	public static final void recycleView( View targetView ) {
		try {
			targetView.setBackgroundDrawable( null );
		} catch( Exception e ) {}
		// ListView is also a ViewGroup, so after its adapter is cleared it goes on into the
		// ViewGroup branch below.
		if( targetView instanceof ListView ) {
			((ListView)targetView).setAdapter( null );
		}
		if( targetView instanceof ImageView ) {
			ImageView imageView = (ImageView)targetView;
			imageView.setOnClickListener( null );
			imageView.setImageDrawable( null );
			// A null parent, or a parent that isn't a ViewGroup, throws here and the exception is
			// caught, so such a view is cleared but not detached.
			try {
				((ViewGroup)targetView.getParent()).removeView( targetView );
			} catch( Exception e ) {}
		} else if( targetView instanceof WebView ) {
			WebView webView = (WebView)targetView;
			// The WebView is detached, when it has a parent, before destroy().
			try {
				((ViewGroup)targetView.getParent()).removeView( targetView );
			} catch( Exception e ) {}
			// destroy runs even when detaching failed.
			webView.destroy();
		} else if( targetView instanceof ViewGroup ) {
			ViewGroup targetViewGroup = (ViewGroup)targetView;
			// Takes the children from the last, so the loop ends even where a child can't be
			// detached, as in an adapter view.
			for( int i = targetViewGroup.getChildCount() - 1; i >= 0; i-- ) {
				ViewUtils.recycleView( targetViewGroup.getChildAt( i ) );
			}
			try {
				((ViewGroup)targetView.getParent()).removeView( targetView );
			} catch( Exception e ) {}
		} else {
			try {
				((ViewGroup)targetView.getParent()).removeView( targetView );
			} catch( Exception e ) {}
		}
	}

	/**
	 * Sets alpha to 0.9 on press and restores 1.0 on release or cancel.
	 */
	public static void setPressFeedback( ImageView targetView ) {
		targetView.setOnTouchListener( new View.OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch( View v, MotionEvent e ) {
	        	switch (e.getAction() & MotionEvent.ACTION_MASK) {
	        	case MotionEvent.ACTION_DOWN:
	        		v.setAlpha( (float)0.9 );
	        		break;
	        	case MotionEvent.ACTION_UP:
	        	case MotionEvent.ACTION_CANCEL:
	        		v.setAlpha( (float)1.0 );
	        		break;
	        	}
	        	// Returning false passes the event on to the view's own handling, so its clicks
	        	// still fire.
	        	return false;
			}
		} );
	}
}
