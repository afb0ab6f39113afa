/*
 * Runs a single-screen editor that takes a photo from the camera or the gallery, lets the user
 * rotate and crop it, place marks on it, warp it, and save the result as a GIF whose path is then
 * handed to ShareActivity. A private state field moves through init, trimmed, marked, result and
 * done. Every button handler checks that state before acting, and the close button steps it back.
 * The working bitmap lives in the image field and is replaced at each step. TrimView,
 * TwinCircleView and MeshWarpView are each created, added to maincontainer and removed as the
 * state changes. SharedState carries the screen width and zoom factor that every size here is
 * scaled by, and chained SlideAnimation and ScrollAnimation listeners decide when each next step
 * begins.
 */
package jp.brisavia.opw.ippai;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * The working bitmap, replaced on decode, rotate, crop and rescale, and finally given to
	 * MeshWarpView. The trim and mark views read its size, so it must be set before state leaves
	 * stateInit.
	 */
	Bitmap image;
	private Handler handler = new Handler();
	/**
	 * Exists only while state is stateTrimmed. It is removed and set to null when the crop is
	 * taken or when close returns to the start.
	 */
	TrimView trimView;
	/**
	 * Created by the next button and kept through stateResult, because closing from the result
	 * brings this same view back to the front.
	 */
	TwinCircleView markView;
	/**
	 * Built by the start button from markView's points and the cropped bitmap. It is removed and
	 * nulled when closing from stateResult.
	 */
	MeshWarpView resultView;
	/**
	 * Lowercased default locale string, such as "ja_jp" or "en_us". Its "jp" substring check picks
	 * the ad path in onCreate, in the posted task and in the back dialog.
	 */
	String locale;
	/**
	 * Steps of the screen flow. Buttons compare state against these and move it forward one step,
	 * while closebtn moves it back.
	 */
	private final int stateInit=0;
	private final int stateTrimmed=1;
	private final int stateMarked=2;
	private final int stateResult=3;
	private final int stateDone=4;
	/**
	 * Starts at stateInit and becomes stateTrimmed only when maincontainer's slide-in ends. Taps
	 * on the trim buttons during the slide therefore do nothing.
	 */
	private int state=stateInit;
	/**
	 * Twelve-frame looping drawable, built in onCreate and started from a task posted to the
	 * loading image view.
	 */
	AnimationDrawable loadingAnimation;

	/**
	 * These three values feed the calls made for the "jp" path in the task posted from onCreate.
	 */
	String publisherId = "PUBLISHER_ID";
	String mediaId = "MEDIA_ID";
	String spotId1 = "SPOT_ID_1";
	
	
    // largest power of two not above target, at least 1
    private int sampleSizeFor(double target) {
        // Example: a target of 3.7 floors to 3 and highestOneBit gives 2, and a target of 8.0
        // gives 8. A target below 1 floors to 0, for which the method returns 1.
        int v = Integer.highestOneBit((int) Math.floor(target));
        return v == 0 ? 1 : v;
    }
    
    private final String adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";// 広告ユニットID

    /**
     * Constructed in onCreate before the first requestAd call, which dereferences it.
     */
    private InterstitialAd interstitialAd;

    private void requestAd() {
    	// A new request is built on every call. This method runs once from onCreate and again from
    	// the listener override attached there.
    	AdRequest adRequest = new AdRequest.Builder()
        .build();
    	interstitialAd.loadAd(adRequest);
    }

    /**
     * The returned flag is true only when the guarded call went through. The close button, its one
     * caller, ignores it.
     */
    private Boolean showInterstitial() {
        Boolean ret=false;
        if (interstitialAd.a()) {
        	interstitialAd.b();
        	ret=true;
        }
        return ret;
    }
	
    private void initScreenMetrics(){
    	// The sizes read here go into SharedState for all later layout and bitmap math, so
    	// onCreate calls this before building any zoom-scaled size.
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	SharedState.screenHeight=metrics.heightPixels;
    	// SharedState.screenWidth holds the display width in pixels. Decoding and cropping size the
    	// bitmap against it.
    	SharedState.screenWidth=metrics.widthPixels;
    	// zoom treats 640 pixels as the design width. A 1080-pixel display gives 1080/640 =
    	// 1.6875, so a 96-unit header becomes (int)(96*1.6875) = 162 pixels.
    	SharedState.zoom=(float)metrics.widthPixels/640;
    	// transform holds the same uniform zoom as a Matrix, for code that scales drawings rather
    	// than layout sizes.
    	SharedState.transform=new Matrix();
    	SharedState.transform.postScale(SharedState.zoom,SharedState.zoom);
    	SharedState.assets=getAssets();
    }
    

    
	/**
	 * This is a two-pass decode. The first pass reads only the bounds, and the stream is then
	 * reopened because that decode consumed it. The longer side is sampled down by a power of two
	 * toward SharedState.screenWidth, then scaled to fit a square of twice that size. Example: a
	 * 4000x3000 photo on a 1080-wide display gives 4000/1080 ≈ 3.7 and sample size 2. That decodes
	 * 2000x1500, then s = min(2160/2000, 2160/1500) = 1.08, giving 2160x1620. The method returns
	 * null when the bounds could not be read.
	 */
	public Bitmap decodeScaledBitmap(Uri selPhoto) throws IOException
    {
        Bitmap miniImg=null;
        InputStream is2 = getContentResolver().openInputStream(selPhoto);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight.
        opt.inJustDecodeBounds = true;
        opt.inDither = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeStream(is2,null,opt);
        is2.close();
        // BitmapFactory leaves outWidth and outHeight at -1 when it cannot read the stream as an
        // image, and that sends the method to its null return.
        if(opt.outWidth!=-1&&opt.outHeight!=-1){int longSide;
        if(opt.outHeight>opt.outWidth){
        	longSide=opt.outHeight;
        }else{longSide=opt.outWidth;}
			
			double ratio=1;
			// ratio stays 1 when the image already fits, so no sampling takes place.
			if(longSide>SharedState.screenWidth)ratio=(double)longSide/SharedState.screenWidth;
			// A fresh Options object is needed here. The first one still has inJustDecodeBounds
			// set, which would make the second decode return no pixels.
			opt = new BitmapFactory.Options();
	        opt.inSampleSize = sampleSizeFor(ratio);
	        opt.inDither = true;
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;
	    InputStream is3 = getContentResolver().openInputStream(selPhoto);
	        // Because inSampleSize is a power of two rounded down, this decode's long side can
	        // still be up to almost twice screenWidth. For example, 4000 sampled by 2 gives 2000
	        // against a width of 1080.
	        miniImg=BitmapFactory.decodeStream(is3,null,opt);
        	is3.close();
	        // Both factors aim at twice the screen width, and the smaller one wins, so the long
	        // side lands on 2*screenWidth. An image smaller than that is enlarged by the same
	        // rule.
	        float sx=(SharedState.screenWidth*2)/(float)miniImg.getWidth();
	        float sy=(SharedState.screenWidth*2)/(float)miniImg.getHeight();
	        float s=Math.min(sx, sy);
	        Matrix dispMatrix = new Matrix();
	        dispMatrix.setScale(s, s);
	        // filter is true, so the scaled copy is smoothed. The half-size TrimView later built
	        // from this bitmap then matches the screen width on its long side.
	        Bitmap img=Bitmap.createBitmap(miniImg,0,0,miniImg.getWidth(),miniImg.getHeight(),dispMatrix,true);
        return img;}else{return null;}
    }

    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // Hides the navigation and status bars on every resume. IMMERSIVE_STICKY lets an edge
        // swipe show them briefly without dropping the flags.
        ImageView ttl = (ImageView)findViewById(R.id.ttl);
        ttl.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	protected void onDestroy() {
		jp.a.a.a.a.e.b();
	    // Passes the root layout to ViewUtils.recycleView before super.onDestroy runs, while
	    // findViewById still returns it.
	    ViewUtils.recycleView(findViewById(R.id.root));
		super.onDestroy();
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of the back key is intercepted. Its up event and all other keys fall
		// through to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// The "jp" branch gives the dialog an empty LinearLayout as its view. The call
				// after show() then receives that same layout.
				if(locale.contains("jp")){
					LinearLayout adLayout = new LinearLayout(this);
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getString(R.string.app_name));
					alert.setMessage("終了しますか？");      
					alert.setView(adLayout);
					// okを押したときの処理.
					
					alert.setPositiveButton("はい", new DialogInterface.OnClickListener() {
					
						// finish() runs only from the positive button. The negative button and a
						// cancel just close the dialog.
						public void onClick(DialogInterface dialog,
		                        int which) {
		                    // OK処理
		                    finish();
		                }
					
					});
		
					alert.setNegativeButton("キャンセル", null);
					alert.setCancelable(true);
		         alert.create().show();
		         jp.a.a.a.a.e.a(this, "SPOT_ID_4", adLayout, true);
					}else{	
		  // Other locales show the same choice with English labels and no extra view.
		  AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  alert.setTitle(getString(R.string.app_name));
		  alert.setMessage("FINISH APPLICATION？");
          // OK
          alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog,
                      int which) {
                  // OK処理
                  finish();
              }
          });
		  alert.setNegativeButton("CANCEL", null);
          alert.setCancelable(true);

      alert.create().show();}
				
				// Returning false without calling super keeps this down event away from the
				// activity's default back handling. The app stays open until the dialog's positive
				// button is pressed.
				return false;
			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Everything runs inside one try block. Any exception, including the IOException thrown for a
	// source with no image, is caught and dropped, and super.onActivityResult still runs
	// afterwards.
	try{	
		// Request 3 is the return from ShareActivity after a save. It scrolls scrollView1 back
		// whatever the resultCode is.
		if(requestCode==3){
        	// An 800 ms fill-after scroll. Its end listener resets the scroll position and clears
        	// the animation, so no leftover transform stays on the view.
        	final ScrollAnimation a = new ScrollAnimation( ((ScrollView)findViewById(R.id.scrollView1)));
            a.setDuration(800);
            a.setFillAfter(true);
            findViewById(R.id.scrollView1).startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.scrollView1).scrollTo(0, 0);
                    findViewById(R.id.scrollView1).clearAnimation();
                }
            });
		}
		// A non-OK result skips decoding entirely. Only the camera request needs cleanup in that
		// case.
		if(resultCode==RESULT_OK){
		
			// Request codes 1 (camera) and 2 (gallery) both lead into the crop step.
			if(requestCode<=2){

				// For the camera, the picture was written to pendingImageUri, so the returned
				// Intent is not read. For the gallery, the URI comes from data.
				if(requestCode == 1)
					this.image = decodeScaledBitmap(pendingImageUri);
					else if(requestCode == 2){
					this.image = decodeScaledBitmap(data.getData());} 
				// A source that holds no image ends the handling here, before the title slides away.
				if(this.image==null)throw new IOException("no image");
	
            
           	// This scroll lasts 3000 ms, which covers the whole chain below: an 800 ms title
           	// slide, then an 800 ms offset, then an 800 ms panel slide, ending around 2400 ms.
           	final ScrollAnimation a = new ScrollAnimation( ((ScrollView)findViewById(R.id.scrollView1)));
                a.setDuration(3000);
                a.setFillAfter(true);
                findViewById(R.id.scrollView1).startAnimation(a);
                a.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.scrollView1).scrollTo(0, 0);
                        findViewById(R.id.scrollView1).clearAnimation();
                    }
                });
                LinearLayout lp=(LinearLayout)findViewById(R.id.loading_container);
                // loading_container is given a 200*zoom height here, the same value its slide
                // below starts from.
                lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(200*SharedState.zoom)));
				
                
            // himacontainer, ttlcontainer and navs each get an 800 ms slide from their zoom-scaled
            // size to 0, all started together. Only ttl_anim's end listener drives the next phase.
            final SlideAnimation hima_anim=new SlideAnimation(findViewById(R.id.himacontainer),(int)(100*SharedState.zoom),0);
            hima_anim.setDuration(800);
            findViewById(R.id.himacontainer).startAnimation(hima_anim);

            final SlideAnimation ttl_anim=new SlideAnimation(findViewById(R.id.ttlcontainer),(int)(240*SharedState.zoom),0);
            ttl_anim.setDuration(800);
            findViewById(R.id.ttlcontainer).startAnimation(ttl_anim);

            
            final SlideAnimation nav_anim=new SlideAnimation(findViewById(R.id.navs),(int)(100*SharedState.zoom),0);
            nav_anim.setDuration(800);
            findViewById(R.id.navs).startAnimation(nav_anim);

            
            ttl_anim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {}
                public void onAnimationRepeat(Animation animation) {}
                public void onAnimationEnd(Animation animation) {
                	
                	// main_anim and main_anim2 both start 800 ms after the title slide ends.
                	// main_anim's end is what creates the TrimView.
                	final SlideAnimation main_anim=new SlideAnimation(findViewById(R.id.maincontainer),0,(int)(SharedState.zoom*640));
                	
                	main_anim.setStartOffset(800);
                	main_anim.setDuration(800);
                    findViewById(R.id.maincontainer).startAnimation(main_anim);
                    
                    final SlideAnimation main_anim2=new SlideAnimation(findViewById(R.id.mainwrapper),0,(int)(640*SharedState.zoom));
                	main_anim2.setStartOffset(800);
                	main_anim2.setDuration(800);
                    findViewById(R.id.mainwrapper).startAnimation(main_anim2);
                    
                    // closecontainer, menus and headcontainer1 slide from 0 to their zoom-scaled
                    // sizes right away, ahead of the offset main slides.
                    SlideAnimation close_anim=new SlideAnimation(findViewById(R.id.closecontainer),0,(int)(80*SharedState.zoom));
                    close_anim.setDuration(800);
                    findViewById(R.id.closecontainer).startAnimation(close_anim);
                    
                    SlideAnimation nav_anim=new SlideAnimation(findViewById(R.id.menus),0,(int)(100*SharedState.zoom));
                    nav_anim.setDuration(800);
                    findViewById(R.id.menus).startAnimation(nav_anim);
                   
                    SlideAnimation head1_anim=new SlideAnimation(findViewById(R.id.headcontainer1),0,(int)(96*SharedState.zoom));
                    head1_anim.setDuration(800);
                    findViewById(R.id.headcontainer1).startAnimation(head1_anim);
        
                    
                    // loading_container slides back from 200*zoom to 0 with the same 800 ms offset
                    // as the main panel.
                    SlideAnimation loading_anim=new SlideAnimation(findViewById(R.id.loading_container),(int)(200*SharedState.zoom),0);
                    loading_anim.setDuration(800);
                    loading_anim.setStartOffset(800);
                    findViewById(R.id.loading_container).startAnimation(loading_anim);
                    main_anim.setAnimationListener(new Animation.AnimationListener() {
         

						@Override
						public void onAnimationEnd(Animation arg0) {
							// state turns to stateTrimmed only here, after the last slide has
							// ended. Before that, menu1, menu2 and closebtn all ignore taps.
							state=stateTrimmed;
							
							trimView = new TrimView(getApplicationContext());
							// TrimView is sized at half the bitmap, so its trim data is in
							// half-scale units and menu2 doubles each value. For example, a
							// 2160x1620 bitmap gives a 1080x810 TrimView.
							trimView.setSize(image.getWidth()/2,image.getHeight()/2);
							
                            
			                ((FrameLayout)findViewById(R.id.maincontainer)).addView(trimView);
			                ((ImageView)findViewById(R.id.trimimg)).setImageBitmap(image);
			        		// The new image fades in over 400 ms once the trim overlay is in
			        		// place.
			        		AlphaAnimation items = new AlphaAnimation(0,1);
			        		items.setDuration(400);
			        		findViewById(R.id.trimimg).startAnimation(items);
			                
						}
						@Override
						public void onAnimationRepeat(Animation arg0) {}

						@Override
						public void onAnimationStart(Animation arg0) {}
                    	
                    	
                    });

                }
            });
            
				
			}
			
			
			
		}else{			    if(requestCode==1){
        	// When the camera is cancelled, the MediaStore row that nav1 inserted is deleted, so
        	// no empty entry is left behind.
        	getContentResolver().delete(pendingImageUri, null, null);
        }}

		}catch(Exception e){
			
		}

        super.onActivityResult(requestCode, resultCode, data);

		
	}
	
	/**
	 * Static, so the URI inserted before launching the camera is still here if this activity
	 * instance is recreated while the camera runs, as long as the process lives.
	 */
	static private Uri pendingImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

        // The interstitial is created and its first load is requested before the listener is
        // attached. The listener's override then calls requestAd again.
        interstitialAd = new InterstitialAd(this);
        // 広告ユニットIDをセットします。
        interstitialAd.setAdUnitId(adUnitId);
        // 広告のリクエスト処理を開始します。
        requestAd();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void c() {
                super.c();
		        // 広告のロードを行います。
                requestAd();
            }
        });
		
		
		// Both branches make the same request, with code 23.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
			
			 if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		            // 一度拒否された場合は再度許可を申請
		            ActivityCompat.requestPermissions(this,new String[] {
		    				Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
		    		
		        } else {
				ActivityCompat.requestPermissions(this,new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE}, 23);
				
		 }
		}
		// Keeps the display on for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getSharedPreferences("fi",MODE_PRIVATE);
		// This must run before any of the zoom-based sizes below and before any handler that reads
		// SharedState.
		initScreenMetrics();
		// Example: a Japanese default locale gives "ja_jp", which contains "jp". "en_us" does not,
		// and takes the banner branch.
		locale=Locale.getDefault().toString().toLowerCase();
				if(locale.contains("jp")){
			jp.a.a.a.a.e.a(this, "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID_3");
			jp.a.a.a.a.e.a("SPOT_ID_3");
			jp.a.a.a.a.e.a(this, "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID_2");
			jp.a.a.a.a.e.a("SPOT_ID_2");
			jp.a.a.a.a.e.b(this, "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID_4");
			jp.a.a.a.a.e.a("SPOT_ID_4");
		}else{
			
			// Outside the "jp" path, banners go into five fixed containers. All of them share one
			// LayoutParams of full width and wrapped height.
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			AdView adView2 = new AdView(this);
			adView2.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView2.setAdSize(AdSize.g);
			
	        LinearLayout container=(LinearLayout)findViewById(R.id.adContainer);
	        container.addView(adView2);
	        adView2.setLayoutParams(param);
	        AdRequest adRequest2=new AdRequest.Builder()
			.build();
	        adView2.loadAd(adRequest2);
	        
		
			AdView adView3 = new AdView(this);
			adView3.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView3.setAdSize(AdSize.g);
			
	         container=(LinearLayout)findViewById(R.id.adContainer6);
	        container.addView(adView3);
	        adView3.setLayoutParams(param);
	         adRequest2=new AdRequest.Builder()
			.build();
	         adView3.loadAd(adRequest2);
	        
	        
			AdView adView4 = new AdView(this);
			adView4.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView4.setAdSize(AdSize.c);
			
	         container=(LinearLayout)findViewById(R.id.adContainer5);
	        container.addView(adView4);
	        adView4.setLayoutParams(param);
	         adRequest2=new AdRequest.Builder()
			.build();
	         adView4.loadAd(adRequest2);
	         
	         
			AdView adView5 = new AdView(this);
			adView5.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView5.setAdSize(AdSize.c);
			
	         container=(LinearLayout)findViewById(R.id.adContainer4);
	        container.addView(adView5);
	        adView5.setLayoutParams(param);
	         adRequest2=new AdRequest.Builder()
			.build();
	         adView5.loadAd(adRequest2);
	         
	         
			AdView adView7 = new AdView(this);
			adView7.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			adView7.setAdSize(AdSize.c);
			
	         container=(LinearLayout)findViewById(R.id.adContainer10);
	        container.addView(adView7);
	        adView7.setLayoutParams(param);
	         adRequest2=new AdRequest.Builder()
			.build();
			adView7.loadAd(adRequest2);
			
			// On this path these views are hidden so they take no space in the layout.
			findViewById(R.id.himacontainer).setVisibility(View.GONE);
			findViewById(R.id.adContainer1).setVisibility(View.GONE);
			findViewById(R.id.adContainer2).setVisibility(View.GONE);
			findViewById(R.id.adContainer3).setVisibility(View.GONE);
		  	
		
		}
		
		((ImageView)findViewById(R.id.start_btn)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"trim_start.png"));
		((ImageView)findViewById(R.id.wave_btn)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"trim_wave.png"));
		((ImageView)findViewById(R.id.headimg1)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"trimtitle.png"));
		((ImageView)findViewById(R.id.headimg2)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"marktitle.png"));
		((ImageView)findViewById(R.id.headimg3)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"maintitle.png"));
		((ImageView)findViewById(R.id.headimg3_btn)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"savebtn.png"));
		((ImageView)findViewById(R.id.headimg4)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"animating.png"));
		((ImageView)findViewById(R.id.hima)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"hima.png"));
		((ImageView)findViewById(R.id.ttl)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"logo.png"));

		jp.a.a.a.a.e.a(this, "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID_5");
		jp.a.a.a.a.e.a("SPOT_ID_5");
		
		// Opens the store listing for this app's own package through ACTION_VIEW, with NEW_TASK
		// set on the intent.
		findViewById(R.id.hima).setOnClickListener(	
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=jp.brisavia.opw.ippai"));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);						
					}
				});  
		
			    // アプリ情報をセット
		jp.a.a.a.a.e.a(this, "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID_2");
		jp.a.a.a.a.e.a("SPOT_ID_2");
		
		((ImageView)findViewById(R.id.menu1)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"trim_rotate.png"));
		ViewUtils.setPressFeedback((ImageView) findViewById(R.id.menu1));
		// Rotation works only in stateTrimmed. Each tap turns the bitmap 90 degrees clockwise and
		// resizes TrimView to half the new size. For example, 2160x1620 becomes 1620x2160 and
		// TrimView becomes 810x1080.
		findViewById(R.id.menu1).setOnClickListener(
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						if(state==stateTrimmed){
							Matrix transform=new Matrix();
							transform.setRotate(90);
							image=Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), transform, true);
							trimView.setSize(image.getWidth()/2,image.getHeight()/2);
							((ImageView)findViewById(R.id.trimimg)).setImageBitmap(image);
							
						}
					}
				});
			
		((ImageView)findViewById(R.id.menu2)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"trim_next.png"));
		ViewUtils.setPressFeedback((ImageView) findViewById(R.id.menu2));
		// The next button moves stateTrimmed to stateMarked. It crops with the trim box, rescales
		// to screen width, swaps TrimView for TwinCircleView and changes the header and buttons
		// for marking.
		findViewById(R.id.menu2).setOnClickListener(
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						if(state==stateTrimmed){
							state=stateMarked;
							
		            			Log.e("AA","BB");

							// getTrimData holds left, top, width and height in that order, in
							// TrimView's half-scale pixels. Each value is doubled to address the
							// full bitmap.
							ArrayList<Integer> trimdata = trimView.getTrimData();
							int left=trimdata.get(0)*2;
							int top=trimdata.get(1)*2;
							int width=trimdata.get(2)*2;
							int height=trimdata.get(3)*2;
							
							// Clamping keeps the crop inside the bitmap. For example, on a
							// 2160-wide bitmap, half-scale left 300 and width 950 give 600 and
							// 1900. Since 600+1900 = 2500 passes 2160, width becomes 1560.
							if(left<=0)left=0;
							if(top<=0)top=0;
							if(left+width>=image.getWidth())width=image.getWidth()-left;
							if(top+height>=image.getHeight())height=image.getHeight()-top;

	
							// A null matrix makes createBitmap copy just the clamped rectangle,
							// without scaling.
							image=Bitmap.createBitmap(image, left, top, width, height,null, true);
							
		            			Log.e("AA","BB");

					        Matrix dispMatrix = new Matrix();
					        // This rescales the crop so its longer side equals SharedState.screenWidth;
					        // a 1200x900 crop on a 1080-wide display gives s = 0.9 and 1080x810.
					        // markView is then sized to this bitmap, so its points are in these
					        // pixels.
					        float s=Math.min((float)SharedState.screenWidth/image.getWidth(),(float)SharedState.screenWidth/image.getHeight());
					        dispMatrix.postScale(s,s);
					  
					        // Filtering is on, so the rescaled crop is smoothed before it is shown
					        // and handed on.
					        image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), dispMatrix, true);
							((ImageView)findViewById(R.id.trimimg)).setImageBitmap(image);
							
		            			Log.e("AA","BB");

									 		AlphaAnimation items = new AlphaAnimation(0,1);
									 		items.setDuration(400);
									 		findViewById(R.id.trimimg).startAnimation(items);
							
							// TrimView is taken down only after the new image is set. A collection
							// is then requested right after the reference is dropped.
							trimView.destroyDrawingCache();
							((FrameLayout)findViewById(R.id.maincontainer)).removeView(trimView);
							trimView = null;
							System.gc();
							
					        // TwinCircleView is added and then sized to the rescaled bitmap, so
					        // its point data is in the same pixels that MeshWarpView will be
					        // given.
					        markView = new TwinCircleView(getApplicationContext());
			                ((FrameLayout)findViewById(R.id.maincontainer)).addView(markView);
							markView.setSize(image.getWidth(), image.getHeight());
					        
				            // head1 and menus are given (size, 0), while head2 and startcontainer
				            // are given (0, size) with an 800 ms start offset. The old controls
				            // move first and the new ones follow.
				            SlideAnimation head1_anim=new SlideAnimation(findViewById(R.id.headcontainer1),(int)(96*SharedState.zoom),0);
				            head1_anim.setDuration(800);
				            findViewById(R.id.headcontainer1).startAnimation(head1_anim);
				            
				            SlideAnimation head2_anim=new SlideAnimation(findViewById(R.id.headcontainer2),0,(int)(96*SharedState.zoom));
				            head2_anim.setDuration(800);head2_anim.setStartOffset(800);
				            findViewById(R.id.headcontainer2).startAnimation(head2_anim);
				       
				            SlideAnimation nav_anim=new SlideAnimation(findViewById(R.id.menus),(int)(100*SharedState.zoom),0);
                            nav_anim.setDuration(800);
                            findViewById(R.id.menus).startAnimation(nav_anim);
                       
				            
		            			Log.e("AA","BB");

				            SlideAnimation start_anim=new SlideAnimation(findViewById(R.id.startcontainer),0,(int)(100*SharedState.zoom));
				            start_anim.setDuration(800);start_anim.setStartOffset(800);
				            findViewById(R.id.startcontainer).startAnimation(start_anim);
							
						}
					}
				});
		

		ViewUtils.setPressFeedback((ImageView) findViewById(R.id.start_btn));
		findViewById(R.id.start_btn).setOnClickListener(
							new ImageView.OnClickListener() {
								public void onClick(View v) {
									// Start works only in stateMarked. It reads the marked points
									// and builds MeshWarpView at once, but adds it to
									// maincontainer only after markView's 800 ms fade ends.
									if(state==stateMarked){
										state=stateResult;
		        						int[] pointData = markView.getPointData();
										
								                resultView = new MeshWarpView(getApplicationContext());
								                resultView.setPointData(pointData);
								                resultView.setBitmap(image);
									      
										SlideAnimation head2_anim=new SlideAnimation(findViewById(R.id.headcontainer2),(int)(96*SharedState.zoom),0);
									      head2_anim.setDuration(800);
									      findViewById(R.id.headcontainer2).startAnimation(head2_anim);
													
									      SlideAnimation start_anim=new SlideAnimation(findViewById(R.id.startcontainer),(int)(100*SharedState.zoom),0);
									      start_anim.setDuration(800);
									      findViewById(R.id.startcontainer).startAnimation(start_anim);
												
									      // head3 and wavecontainer get an 800 ms offset, so they
									      // follow head2 and startcontainer, which slide at once.
									      SlideAnimation head3_anim=new SlideAnimation(findViewById(R.id.headcontainer3),0,(int)(96*SharedState.zoom));
									      head3_anim.setDuration(800);head3_anim.setStartOffset(800);
									      findViewById(R.id.headcontainer3).startAnimation(head3_anim);
												
									      SlideAnimation wave_anim=new SlideAnimation(findViewById(R.id.wavecontainer),0, (int)(100*SharedState.zoom));
									      wave_anim.setDuration(800);wave_anim.setStartOffset(800);
									      findViewById(R.id.wavecontainer).startAnimation(wave_anim);
										  
										   AlphaAnimation anim2 = new AlphaAnimation(1,0);
										   anim2.setDuration(800);
										   markView.startAnimation(anim2);
										  anim2.setAnimationListener(new Animation.AnimationListener() {
											  		@Override
											  		public void onAnimationEnd(Animation arg0) {

														 ((FrameLayout)findViewById(R.id.maincontainer)).addView(resultView);
														// trimimg is brought above resultView and faded over
														// 600 ms. Without fill-after it returns to full
														// alpha when the fade ends, so resultView is brought
														// to the front at that moment to cover it.
														findViewById(R.id.trimimg).bringToFront();
												 		AlphaAnimation anim3 = new AlphaAnimation(1,0);
												 		anim3.setDuration(600);
												 		findViewById(R.id.trimimg).startAnimation(anim3);
												 		anim3.setAnimationListener(new Animation.AnimationListener() {

															@Override
															public void onAnimationEnd(Animation arg0) {
																resultView.bringToFront();
															}

															@Override
															public void onAnimationRepeat(
																	Animation arg0) {
															}

															@Override
															public void onAnimationStart(
																	Animation arg0) {
															}
												 			
												 		});
											  		}

													@Override
													public void onAnimationRepeat(Animation arg0) {}

													@Override
													public void onAnimationStart(Animation arg0) {}
											  		});
								               
									}
								}
							});
			
		ViewUtils.setPressFeedback((ImageView) findViewById(R.id.wave_btn));
		findViewById(R.id.wave_btn).setOnClickListener(
								new ImageView.OnClickListener() {
									public void onClick(View v) {
										// Only in stateResult. Math.random()*100 falls below 15
										// with probability 0.15, so about 15 taps in 100 also make
										// the extra call before the strong warp.
										if(state==stateResult){
											if(Math.random()*100<15){	
												 jp.a.a.a.a.e.a(MainActivity.this, "SPOT_ID_3");
											}
											resultView.applyStrongWarp();
										}
									}
								});

		ViewUtils.setPressFeedback((ImageView) findViewById(R.id.headimg3_btn));
		findViewById(R.id.headimg3_btn).setOnClickListener(
								new ImageView.OnClickListener() {
									public void onClick(View v) {
										// Save sets stateDone, so the wave and save buttons ignore
										// taps until the task's listener sets stateResult again.
										if(state==stateResult){
											state=stateDone;
																
											final SlideAnimation main_anim2=new SlideAnimation(findViewById(R.id.mainwrapper),(int)(640*SharedState.zoom),0);
							            main_anim2.setDuration(800);
								            findViewById(R.id.mainwrapper).startAnimation(main_anim2);
			
								            SlideAnimation close_anim=new SlideAnimation(findViewById(R.id.closecontainer),(int)(80*SharedState.zoom),0);
								            close_anim.setDuration(800);
								            findViewById(R.id.closecontainer).startAnimation(close_anim);
											
								                SlideAnimation head3_anim=new SlideAnimation(findViewById(R.id.headcontainer3),(int)(96*SharedState.zoom),0);
								            head3_anim.setDuration(800);
								            findViewById(R.id.headcontainer3).startAnimation(head3_anim);
													
								            SlideAnimation wave_anim=new SlideAnimation(findViewById(R.id.wavecontainer),(int)(100*SharedState.zoom),0);
								            wave_anim.setDuration(800);
								            findViewById(R.id.wavecontainer).startAnimation(wave_anim);

								            SlideAnimation loading_anim=new SlideAnimation(findViewById(R.id.loading_container),0,(int)(200*SharedState.zoom));
								            loading_anim.setDuration(800);
								            findViewById(R.id.loading_container).startAnimation(loading_anim);
											
								            SlideAnimation head4_anim=new SlideAnimation(findViewById(R.id.headcontainer4),0,(int)(96*SharedState.zoom));
								            head4_anim.setDuration(800);
								            findViewById(R.id.headcontainer4).startAnimation(head4_anim);

					        					 // This scroll only clears its animation at the end.
					        					 // Unlike the other scrolls, it does not reset the
					        					 // position to the top.
					        					 final ScrollAnimation a = new ScrollAnimation( ((ScrollView)findViewById(R.id.scrollView1)));
					        		            a.setDuration(800);
					        		            a.setFillAfter(true);
					        		            findViewById(R.id.scrollView1).startAnimation(a);
					        		            
					        		            a.setAnimationListener(new Animation.AnimationListener() {

													@Override
													public void onAnimationEnd(Animation arg0) {
														findViewById(R.id.scrollView1).clearAnimation();
													}

													@Override
													public void onAnimationRepeat(Animation arg0) {
													}

													@Override
													public void onAnimationStart(Animation arg0) {
													}
					        		            });
												
					        		             final SaveTask saveTask;
						               			 saveTask = new SaveTask();
						
						                     // The name is a fixed prefix plus the current time in
						                     // milliseconds, so saves made in different
						                     // milliseconds get different names.
						                     final String filename = "oppai_"+System.currentTimeMillis();
						                     // The GIF goes straight into the external storage
						                     // root. mkdir is attempted only when that directory
						                     // does not exist.
						                     String dir = Environment.getExternalStorageDirectory().getPath();
						                     File savedir = new File(dir);
						                     if(!savedir.exists())savedir.mkdir();
						                     final String outputPath=savedir.getAbsolutePath()+"/" +
						                    	        filename + ".gif";
						                     File outputFile = new File(savedir.getAbsolutePath(), filename + ".gif");
						                     
						                     // The listener is called from onPostExecute on the
						                     // main thread, so it can start animations and another
						                     // activity directly.
						                     saveTask.setListener(
						                    		 new SaveListener() {
						                    			 public void onComplete() {
							                    			final SlideAnimation main_anim2=new SlideAnimation(findViewById(R.id.mainwrapper),0,(int)(640*SharedState.zoom));
										            main_anim2.setDuration(800);
											            findViewById(R.id.mainwrapper).startAnimation(main_anim2);
						
											            SlideAnimation close_anim=new SlideAnimation(findViewById(R.id.closecontainer),0,(int)(80*SharedState.zoom));
											            close_anim.setDuration(800);
											            findViewById(R.id.closecontainer).startAnimation(close_anim);
													
											                SlideAnimation head3_anim=new SlideAnimation(findViewById(R.id.headcontainer3),0,(int)(96*SharedState.zoom));
											            head3_anim.setDuration(800);
											            findViewById(R.id.headcontainer3).startAnimation(head3_anim);
																
											            SlideAnimation wave_anim=new SlideAnimation(findViewById(R.id.wavecontainer),0,(int)(100*SharedState.zoom));
											            wave_anim.setDuration(800);
											            findViewById(R.id.wavecontainer).startAnimation(wave_anim);

											            SlideAnimation loading_anim=new SlideAnimation(findViewById(R.id.loading_container),(int)(200*SharedState.zoom),0);
											            loading_anim.setDuration(800);
											            findViewById(R.id.loading_container).startAnimation(loading_anim);
														
											            SlideAnimation head4_anim=new SlideAnimation(findViewById(R.id.headcontainer4),(int)(96*SharedState.zoom),0);
											            head4_anim.setDuration(800);
											            findViewById(R.id.headcontainer4).startAnimation(head4_anim);
									
									            	final ScrollAnimation a = new ScrollAnimation( ((ScrollView)findViewById(R.id.scrollView1)));
								            		 a.setDuration(800);
								            		 a.setFillAfter(true);
			           		            a.setAnimationListener(new Animation.AnimationListener() {

											@Override
											public void onAnimationEnd(Animation arg0) {
								      		 	 findViewById(R.id.scrollView1).clearAnimation();
								      		 	 findViewById(R.id.scrollView1).scrollTo(0, 0);
			           					    // ShareActivity gets the GIF path as the url extra and
			           					    // is started with request code 3, which
			           					    // onActivityResult answers by scrolling back.
			           					    Intent intent = new Intent(getApplicationContext(),
			        			   	  ShareActivity.class);
			           			  intent.putExtra("url", outputPath);
			           			  startActivityForResult(intent,3);
											}

											@Override
											public void onAnimationRepeat(Animation arg0) {
											}

											@Override
											public void onAnimationStart(Animation arg0) {
											}
			           		            });
			           		            findViewById(R.id.scrollView1).startAnimation(a);

							                    	 // state returns to stateResult as soon as the
							                    	 // listener runs, before this scroll ends, so the
							                    	 // wave and save buttons work again at once.
							                    	 state=stateResult;
							                    		 }
								                     });	
								                     // execute receives one String[] of path and name.
								                     // saveGif reads resultView off the main thread, and
								                     // closebtn does nothing in stateDone, so resultView
								                     // stays set throughout.
								                     saveTask.execute(new String[]{outputPath,filename});
						}
					}
				});

		
		((ImageView)findViewById(R.id.nav1)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"btn1.png"));
		findViewById(R.id.nav1).setOnClickListener(
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						// A MediaStore row is inserted first, with a time-based .png title. Its
						// URI is kept in pendingImageUri and passed as EXTRA_OUTPUT, so the camera
						// writes into it and request code 1 reads it back.
						final String fileName = System.currentTimeMillis() + ".png";
						  final ContentValues values=new ContentValues();
						  values.put(MediaStore.Images.Media.TITLE, fileName);
						  values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
						 
						  pendingImageUri=getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
									
						Intent intentCapture = new Intent();
						//指定intent動作
						intentCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						//指定照片儲存路徑(圖片名稱)
		                  intentCapture.putExtra(MediaStore.EXTRA_OUTPUT,pendingImageUri);
						startActivityForResult(intentCapture, 1);
					}
				});
	    
		
		((ImageView)findViewById(R.id.nav2)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"btn2.png"));
		findViewById(R.id.nav2).setOnClickListener(
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						  // The gallery pick is limited to image types and returns with request
						  // code 2, whose URI comes from the result Intent.
						  Intent intent = new Intent(Intent.ACTION_PICK);
	                        	intent.setType("image/*");

	                        	startActivityForResult(intent, 2);
					}
				});
	    

		((ImageView)findViewById(R.id.nav3)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"btn3.png"));
		findViewById(R.id.nav3).setOnClickListener(
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						// Opens a fixed video page through ACTION_VIEW. No result is expected.
						startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
	                                    Uri.parse("http://www.youtube.com/watch?v=mPzsqU2A18s")));
					}
				});
	    

		((ImageView)findViewById(R.id.closebtn)).setImageBitmap(ViewUtils.loadBitmap(getApplicationContext(),"close.png"));
		findViewById(R.id.closebtn).setOnClickListener(	
				new ImageView.OnClickListener() {
					public void onClick(View v) {
						// Close steps the flow back. Trimmed and marked return to stateInit,
						// result returns to stateMarked, and done does nothing, so a running save
						// keeps its resultView.
						if(state!=stateInit){
							if(state==stateTrimmed){
								state=stateInit;
						    	final ScrollAnimation a = new ScrollAnimation( ((ScrollView)findViewById(R.id.scrollView1)));
							        a.setDuration(1200);
							        a.setFillAfter(true);
							        findViewById(R.id.scrollView1).startAnimation(a);
							        a.setAnimationListener(new Animation.AnimationListener() {
							            public void onAnimationStart(Animation animation) {}
							            public void onAnimationRepeat(Animation animation) {}
							            public void onAnimationEnd(Animation animation) {
							            	// TrimView is removed only when the 1200 ms scroll
							            	// ends, so it stays visible while the screen scrolls
							            	// back.
							            	trimView.destroyDrawingCache();
											((FrameLayout)findViewById(R.id.maincontainer)).removeView(trimView);
											
											trimView = null;
							                findViewById(R.id.scrollView1).scrollTo(0, 0);
							                findViewById(R.id.scrollView1).clearAnimation();
							            }
							        });
							    	
							        
							        ((ImageView)findViewById(R.id.trimimg)).setImageDrawable(null);

						            // These slides mirror the ones run after a pick, with their
						            // two values swapped. This brings back the title, the side
						            // image and the navigation row while hiding the trim controls.
						            final SlideAnimation hima_anim=new SlideAnimation(findViewById(R.id.himacontainer),0,(int)(100*SharedState.zoom));
						            hima_anim.setDuration(800);
						                findViewById(R.id.himacontainer).startAnimation(hima_anim);
						                
						                SlideAnimation ttl_anim=new SlideAnimation(findViewById(R.id.ttlcontainer),0,(int)(240*SharedState.zoom));
						                ttl_anim.setDuration(800);
						                findViewById(R.id.ttlcontainer).startAnimation(ttl_anim);
						                
						                SlideAnimation nav_anim=new SlideAnimation(findViewById(R.id.navs),0,(int)(100*SharedState.zoom));
						                nav_anim.setDuration(800);
						                findViewById(R.id.navs).startAnimation(nav_anim);
						                
						                final SlideAnimation main_anim2=new SlideAnimation(findViewById(R.id.mainwrapper),(int)(640*SharedState.zoom),0);
						                main_anim2.setDuration(800);
							                findViewById(R.id.mainwrapper).startAnimation(main_anim2);		
							                
							                SlideAnimation close_anim=new SlideAnimation(findViewById(R.id.closecontainer),(int)(80*SharedState.zoom),0);
							                close_anim.setDuration(800);
							                findViewById(R.id.closecontainer).startAnimation(close_anim);
							               
							                SlideAnimation nav_anim2=new SlideAnimation(findViewById(R.id.menus),(int)(100*SharedState.zoom),0);
							                nav_anim2.setDuration(800);
							                findViewById(R.id.menus).startAnimation(nav_anim2);
							                SlideAnimation head1_anim=new SlideAnimation(findViewById(R.id.headcontainer1),(int)(96*SharedState.zoom),0);
							                head1_anim.setDuration(800);
							                findViewById(R.id.headcontainer1).startAnimation(head1_anim);
							                
							}else if(state==stateMarked){
								

								// In the marked step, the interstitial path is tried before
								// returning to the start.
								showInterstitial();
								state=stateInit;
								final ScrollAnimation a = new ScrollAnimation( ((ScrollView)findViewById(R.id.scrollView1)));
						        a.setDuration(1200);
						            a.setFillAfter(true);
						            findViewById(R.id.scrollView1).startAnimation(a);
						            a.setAnimationListener(new Animation.AnimationListener() {
						                public void onAnimationStart(Animation animation) {}
						                public void onAnimationRepeat(Animation animation) {}
						                public void onAnimationEnd(Animation animation) {
						                	
											// markView is removed only after the scroll ends. Its
											// reference is cleared there, so the next pick builds
											// a new one.
											markView.destroyDrawingCache();
											((FrameLayout)findViewById(R.id.maincontainer)).removeView(markView);
											markView = null;
						                    findViewById(R.id.scrollView1).scrollTo(0, 0);
						                    findViewById(R.id.scrollView1).clearAnimation();
						                }
						            });
						        	
						            
						            ((ImageView)findViewById(R.id.trimimg)).setImageDrawable(null);

					            final SlideAnimation hima_anim=new SlideAnimation(findViewById(R.id.himacontainer),0,(int)(100*SharedState.zoom));
					            hima_anim.setDuration(800);
					                findViewById(R.id.himacontainer).startAnimation(hima_anim);
					                
					                SlideAnimation ttl_anim=new SlideAnimation(findViewById(R.id.ttlcontainer),0,(int)(240*SharedState.zoom));
					                ttl_anim.setDuration(800);
					                findViewById(R.id.ttlcontainer).startAnimation(ttl_anim);
					                
					                SlideAnimation nav_anim=new SlideAnimation(findViewById(R.id.navs),0,(int)(100*SharedState.zoom));
					                nav_anim.setDuration(800);
					                findViewById(R.id.navs).startAnimation(nav_anim);
					                
					                SlideAnimation main_anim2=new SlideAnimation(findViewById(R.id.mainwrapper),(int)(640*SharedState.zoom),0);
					                main_anim2.setDuration(800);
						                findViewById(R.id.mainwrapper).startAnimation(main_anim2);		
						                
						                SlideAnimation close_anim=new SlideAnimation(findViewById(R.id.closecontainer),(int)(80*SharedState.zoom),0);
						                close_anim.setDuration(800);
						                findViewById(R.id.closecontainer).startAnimation(close_anim);
						               
						                SlideAnimation start_anim=new SlideAnimation(findViewById(R.id.startcontainer),(int)(100*SharedState.zoom),0);
						                start_anim.setDuration(800);
						                findViewById(R.id.startcontainer).startAnimation(start_anim);
						                

						                SlideAnimation head2_anim=new SlideAnimation(findViewById(R.id.headcontainer2),(int)(96*SharedState.zoom),0);
						                head2_anim.setDuration(800);
						                findViewById(R.id.headcontainer2).startAnimation(head2_anim);
								
							}else if(state==stateResult){
								// From the result, state drops only to stateMarked. The marks and
								// cropped image are kept, so Start can build a new warp from them.
								state=stateMarked;

								final ScrollAnimation a = new ScrollAnimation( ((ScrollView)findViewById(R.id.scrollView1)));
						        a.setDuration(1200);
						            a.setFillAfter(true);
						            findViewById(R.id.scrollView1).startAnimation(a);
						            a.setAnimationListener(new Animation.AnimationListener() {
						                public void onAnimationStart(Animation animation) {}
						                public void onAnimationRepeat(Animation animation) {}
						                public void onAnimationEnd(Animation animation) {
						                	findViewById(R.id.scrollView1).scrollTo(0, 0);
						                    findViewById(R.id.scrollView1).clearAnimation();
						                }
						                
						            });
						         
									// MeshWarpView is dropped at once. trimimg and then markView
									// are brought forward, so the marking overlay sits above the
									// still image again.
									resultView.destroyDrawingCache();
									((FrameLayout)findViewById(R.id.maincontainer)).removeView(resultView);
									resultView = null;

						                findViewById(R.id.trimimg).bringToFront();
				            
						                markView.bringToFront();
								                
									AlphaAnimation anim = new AlphaAnimation(0,1);
									anim.setDuration(800);
									// setAnimation only attaches the fade, unlike startAnimation.
									// The fade begins on markView's next drawn frame.
									markView.setAnimation(anim);

						                SlideAnimation head2_anim=new SlideAnimation(findViewById(R.id.headcontainer2),0,(int)(96*SharedState.zoom));
						                head2_anim.setDuration(800);
						                findViewById(R.id.headcontainer2).startAnimation(head2_anim);
						                
											
								      SlideAnimation start_anim=new SlideAnimation(findViewById(R.id.startcontainer),0,(int)(100*SharedState.zoom));
						                start_anim.setDuration(800);
						                findViewById(R.id.startcontainer).startAnimation(start_anim);
						                
														
								      SlideAnimation head3_anim=new SlideAnimation(findViewById(R.id.headcontainer3),(int)(96*SharedState.zoom),0);
						                head3_anim.setDuration(800);
						                findViewById(R.id.headcontainer3).startAnimation(head3_anim);
						                
									
								      SlideAnimation wave_anim=new SlideAnimation(findViewById(R.id.wavecontainer),(int)(100*SharedState.zoom),0);
						                wave_anim.setDuration(800);
						                findViewById(R.id.wavecontainer).startAnimation(wave_anim);

							}else if(state==stateDone){
								
							}

						}	
					}
				});

		
		

		// Posted to the main-thread handler, so these calls run after onCreate returns. On locales
		// without "jp" the task does nothing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(locale.contains("jp")){

					jp.a.a.a.a.e.b(MainActivity.this, "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID_6");
					jp.a.a.a.a.e.a("SPOT_ID_6");
					ViewGroup adLayout3 = (ViewGroup) findViewById(R.id.adLayout3);
					jp.a.a.a.a.e.a(MainActivity.this, "SPOT_ID_6", adLayout3, true);
					jp.a.a.a.a.e.b(MainActivity.this, "PUBLISHER_ID", "MEDIA_ID", "SPOT_ID_6");
					jp.a.a.a.a.e.a("SPOT_ID_6");
					ViewGroup adLayout4 = (ViewGroup) findViewById(R.id.adLayout4);
					jp.a.a.a.a.e.a(MainActivity.this, "SPOT_ID_6", adLayout4, true);
					ViewGroup adLayout10 = (ViewGroup) findViewById(R.id.adLayout10);
					jp.a.a.a.a.e.a(MainActivity.this, "SPOT_ID_6", adLayout10, true);
					jp.a.a.a.a.e.b(MainActivity.this, publisherId, mediaId, spotId1);
					jp.a.a.a.a.e.a(spotId1);
					ViewGroup adLayout1 = (ViewGroup) findViewById(R.id.adLayout1);
					jp.a.a.a.a.e.a(MainActivity.this, spotId1, adLayout1, true);
					jp.a.a.a.a.e.b(MainActivity.this, publisherId, mediaId, spotId1);
					jp.a.a.a.a.e.a(spotId1);
					ViewGroup adLayout2 = (ViewGroup) findViewById(R.id.adLayout2);
					jp.a.a.a.a.e.a(MainActivity.this, spotId1, adLayout2, true);
					
				}
				
			}
			
		});
		

		
		// The loading image is 48 zoom units square. For example, (int)(48*1.6875) = 81 pixels on
		// a 1080-wide display.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams((int)(48*SharedState.zoom),(int)(48*SharedState.zoom));
        findViewById(R.id.loading_img).setLayoutParams(param);
		// Twelve frames of 33 ms each give a 396 ms cycle. The frames run 1 to 11 and then 0, and
		// setOneShot(false) repeats the cycle.
		loadingAnimation = new AnimationDrawable();
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/1.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/2.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/3.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/4.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/5.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/6.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/7.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/8.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/9.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/10.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/11.gif")),33);
		loadingAnimation.addFrame(new BitmapDrawable(ViewUtils.loadBitmap(getApplicationContext(),"loading/0.gif")),33);
		loadingAnimation.setOneShot(false);
		((ImageView)findViewById(R.id.loading_img)).setImageDrawable(loadingAnimation);
		// start is posted to the view's queue instead of being called directly, so it runs after
		// the current onCreate pass has finished.
		findViewById(R.id.loading_img).post(new Runnable() {
		    public void run() { loadingAnimation.start(); }
		});

		// Each of these containers starts at height 0, since (int)(0*zoom) is 0 for any zoom. Each
		// takes no space until a later step slides it open.
		LinearLayout lp=(LinearLayout)findViewById(R.id.loading_container);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.closecontainer);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.menus);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.headcontainer1);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.headcontainer2);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.headcontainer3);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.headcontainer4);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.startcontainer);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		lp=(LinearLayout)findViewById(R.id.wavecontainer);
		lp.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,(int)(0*SharedState.zoom)));
		
	}

	/**
	 * A plain class rather than an interface. The save flow overrides onComplete in an anonymous
	 * subclass.
	 */
	public static class SaveListener {

	    public void onComplete() { }
	}
	/**
	 * Raw AsyncTask: parameters arrive as Object[], and the result is the empty string that
	 * saveGif returns.
	 */
	public class SaveTask extends AsyncTask {
		  // run from doInBackground
		  protected String saveGif(String... params) {
		    // exportGif gets the full output path and the bare file name, in the order the save
		    // button passes them.
		    resultView.exportGif(params[0],params[1]);
		    return "";
		  }
		  protected void reportProgress(Integer... progressVal) {
	    }
	    /**
	     * The text argument is not used. Finishing just calls the listener, so setListener must
	     * come before execute or this throws NullPointerException.
	     */
	    protected void notifyFinished(String toastText) {
	        listener.onComplete();
	    }
	    private SaveListener listener;
	    public void setListener(SaveListener listener){
	        this.listener = listener;
	    }
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			// The cast holds because execute was given a String[]. Java passes it as the Object...
			// array itself rather than wrapping it.
			return saveGif((String[])arg0);
		}
		@Override
		protected void onProgressUpdate(Object... arg0) {
			reportProgress((Integer[])arg0);
		}
		@Override
		protected void onPostExecute(Object arg0) {
			notifyFinished((String)arg0);
		}
	  }

}
