package jp.brisavia.opw.ippai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the GIF that MainActivity saved (extra "url", its path) and sends it on. An ImageView
 * shows only the first frame.
 */
public class ShareActivity extends Activity {

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		url = getIntent().getStringExtra("url");
		((ImageView)findViewById(R.id.share_img)).setImageBitmap(BitmapFactory.decodeFile(url));

		findViewById(R.id.share_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/gif");
						intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
						startActivity(Intent.createChooser(intent, getString(R.string.share)));
					}
				});
	}
}
