/*
 * Starts MainActivity through AppDriver under Robolectric and checks the title screen: art widths
 * scaled by SharedState.zoom, row heights, the storage permission request and where banners sit.
 * Further tests check the order in which ViewUtils.loadBitmap looks for a picture, the Back key's
 * exit dialog in English and Japanese, the store and video buttons' intents, and that destroying
 * the activity empties its view tree. SharedState.assets and the default Locale are static, so the
 * test that changes them puts both back in a finally block.
 */
package jp.brisavia.opw.ippai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Takes the width of the bitmap an ImageView shows; it fails with a ClassCastException if the
	 * view's drawable is not a BitmapDrawable.
	 */
	private static int shownWidth(MainActivity activity, int id) {
		return ((BitmapDrawable)((ImageView)activity.findViewById(id)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void launchShowsTitleArtAsksForStorageAndPlacesBanners() {
		MainActivity activity = AppDriver.launch();

		assertEquals(0.5f, SharedState.zoom, 0);
		// Art is read from assets and scaled from the 640 design by zoom.
		assertEquals(320, shownWidth(activity, R.id.ttl));
		assertEquals(107, shownWidth(activity, R.id.nav1));
		assertEquals(320, shownWidth(activity, R.id.start_btn));
		// On the title screen the title row (120) and nav row (50) have height, while the menu row
		// and the main area stay collapsed at 0.
		assertEquals(120, activity.findViewById(R.id.ttlcontainer).getHeight());
		assertEquals(50, activity.findViewById(R.id.navs).getHeight());
		assertEquals(0, activity.findViewById(R.id.menus).getHeight());
		assertEquals(0, activity.findViewById(R.id.mainwrapper).getHeight());

		// The request made at launch asks for WRITE_EXTERNAL_STORAGE under request code 23.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(23, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// Each of these five containers must end with an AdView, so a banner is appended after
		// whatever the layout put there.
		for (int id : new int[] {R.id.adContainer, R.id.adContainer4, R.id.adContainer5,
				R.id.adContainer6, R.id.adContainer10}) {
			LinearLayout container = activity.findViewById(id);
			assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof AdView);
		}
		// Under the default qualifiers these four stay GONE;
		// storeButtonShowsInJapanAndOpensTheStorePage finds himacontainer and adContainer1 visible
		// under ja-rJP.
		for (int id : new int[] {R.id.himacontainer, R.id.adContainer1, R.id.adContainer2,
				R.id.adContainer3}) {
			assertEquals(View.GONE, activity.findViewById(id).getVisibility());
		}
	}

	/**
	 * Writes a blank square PNG of the given side, so each source in the lookup test is told apart
	 * by its width alone.
	 */
	private static void writeImage(OutputStream out, int width) throws IOException {
		Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
				.compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	/**
	 * Returns -1 for a null bitmap so a missing picture can be asserted as a plain int.
	 */
	private static int loadedWidth(MainActivity activity, String name) {
		Bitmap bitmap = ViewUtils.loadBitmap(activity, name);
		return bitmap == null ? -1 : bitmap.getWidth();
	}

	@Test
	public void loadBitmapTriesEnglishAssetThenAssetThenPrivateFile() throws IOException {
		MainActivity activity = AppDriver.launch();
		// A zip laid out as an APK's assets folder: en/a.png 40 wide, a.png 80, b.png 120; the
		// private files c__b.png 160 and b.png 200 follow.
		File apk = new File(activity.getCacheDir(), "art.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/en/a.png"));
			writeImage(zip, 40);
			zip.putNextEntry(new ZipEntry("assets/a.png"));
			writeImage(zip, 80);
			zip.putNextEntry(new ZipEntry("assets/b.png"));
			writeImage(zip, 120);
		}
		try (OutputStream out = activity.openFileOutput("c__b.png", 0)) {
			writeImage(out, 160);
		}
		try (OutputStream out = activity.openFileOutput("b.png", 0)) {
			writeImage(out, 200);
		}
		// Pointing SharedState.assets at the zip makes loadBitmap read its assets from there
		// instead of from the app's own.
		AssetManager assets = new AssetManager();
		assets.addAssetPath(apk.getPath());
		SharedState.assets = assets;
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.US);
			// Halved by SharedState.transform (zoom 0.5).
			assertEquals(20, loadedWidth(activity, "a.png"));
			assertEquals(60, loadedWidth(activity, "b.png"));
			assertEquals(80, loadedWidth(activity, "c/b.png"));
			assertEquals(-1, loadedWidth(activity, "none.png"));
			// Under Locale.JAPAN the en folder is passed over, so a.png falls back to the plain
			// asset, 80 halved to 40.
			Locale.setDefault(Locale.JAPAN);
			assertEquals(40, loadedWidth(activity, "a.png"));
		} finally {
			Locale.setDefault(before);
			// Restores the activity's own AssetManager, since SharedState.assets is static and
			// outlives this test.
			SharedState.assets = activity.getAssets();
		}
	}

	/**
	 * Sends only a key-down for Back and returns the newest AlertDialog, which is the exit prompt
	 * the activity raised.
	 */
	private static AlertDialog pressBack(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void backAsksInEnglishAndOkFinishes() {
		MainActivity activity = AppDriver.launch();
		AlertDialog dialog = pressBack(activity);
		// The English prompt ends in a full-width question mark, and the activity is not finishing
		// until a button is pressed.
		assertEquals("FINISH APPLICATION？", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		// The positive button finishes the activity once the main looper has run.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void backAsksInJapaneseAndCancelStays() {
		MainActivity activity = AppDriver.launch();
		AlertDialog dialog = pressBack(activity);
		assertEquals("終了しますか？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void storeButtonShowsInJapanAndOpensTheStorePage() {
		MainActivity activity = AppDriver.launch();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.himacontainer).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adContainer1).getVisibility());
		activity.findViewById(R.id.hima).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=jp.brisavia.opw.ippai", intent.getDataString());
	}

	@Test
	public void videoButtonOpensTheVideo() {
		MainActivity activity = AppDriver.launch();
		activity.findViewById(R.id.nav3).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.youtube.com/watch?v=mPzsqU2A18s", intent.getDataString());
	}

	@Test
	public void destroyEmptiesTheViewTree() {
		// Keeps the ActivityController so the test can drive pause, stop and destroy itself after
		// setup.
		ActivityController<MainActivity> controller =
				Robolectric.buildActivity(MainActivity.class).setup();
		ViewGroup root = controller.get().findViewById(R.id.root);
		// An adapter view's children can't be removed one by one; recycling goes on past them.
		GridView grid = new GridView(controller.get());
		grid.setAdapter(new ArrayAdapter<>(controller.get(), android.R.layout.simple_list_item_1, List.of("a", "b")));
		root.addView(grid);
		AppDriver.idle();
		assertEquals(2, grid.getChildCount());
		// After pause, stop and destroy, root has lost every child, the GridView included, and is
		// detached from its own parent.
		controller.pause().stop().destroy();
		assertEquals(0, root.getChildCount());
		assertNull(root.getParent());
	}
}
