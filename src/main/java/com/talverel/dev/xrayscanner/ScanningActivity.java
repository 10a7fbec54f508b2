/*
 * Shows the photo saved as Temp.jpg in the temp folder, then moves a scan line over it for several
 * passes with vibration, then lays a drawable chosen by JVRHelper.malefemal and
 * JVRHelper.chooseimg over the photo. Cancel closes this screen and the camera screen. Done draws
 * drawrel into a bitmap, stores it in JVRHelper.drawbmp, and then opens FinalActivity, either at
 * once or after the interstitial ad is closed. LoadAd must run before Done is tapped, because
 * LoadClickAd depends on the interstitial that LoadAd creates.
 */
package com.talverel.dev.xrayscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ScanningActivity extends Activity {

	int width;
	int height;
    /**
     * Temp.jpg is read from this folder on external storage.
     */
    String tempDirPath = Environment.getExternalStorageDirectory()+ "/XRayClothScanner/Temp/";
	ImageView box, backimag;
	RelativeLayout btn_rel;
	Animation animation;
	
	RelativeLayout drawrel;
	ImageView scannline;
	ImageView cancel;
	ImageView done;
	Bitmap drawbmp;
	/**
	 * Static handle to the running instance, set in onCreate, so that other classes can reach it.
	 */
	public static Activity scanning_activity;

	AdView admob_banner_view;
	AdRequest banner_adRequest;
	InterstitialAd admob_interstitial;
	AdRequest interstial_adRequest;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scaning);
		scanning_activity = ScanningActivity.this;
		
		LoadAd();

		box = (ImageView) findViewById(R.id.box);
		
		cancel = (ImageView) findViewById(R.id.cancel);
        done = (ImageView) findViewById(R.id.done);
        btn_rel = (RelativeLayout) findViewById(R.id.btn_rel);
        
        drawrel = (RelativeLayout) findViewById(R.id.drawrel);
		scannline = (ImageView) findViewById(R.id.scannline);
		backimag = (ImageView) findViewById(R.id.backimag);
		
		File file = new File(new File(tempDirPath),"Temp.jpg");
        showCapturedPhoto(file);

        DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		  
		height = metrics.heightPixels;
		width = metrics.widthPixels;
		
        scannline.bringToFront();
        scannline.setVisibility(View.VISIBLE);
        // The line travels a third of the screen height minus a fortieth of it: for 1920 px, 640 -
        // 48 = 592 px downward.
        animation = new TranslateAnimation(0, 0, 0, (height/3)-(height/40));
		animation.setDuration(2000);
		animation.setFillAfter(true);
		// Five repeats in REVERSE mode give six passes of 2000 ms each, alternating down and up,
		// about 12 s in total; fill-after holds the line at its final position until it is hidden.
		animation.setRepeatCount(5);
		animation.setRepeatMode(TranslateAnimation.REVERSE);
		scannline.startAnimation(animation);  
		animation.setAnimationListener(new Animation.AnimationListener() {
			    @Override
			    public void onAnimationEnd(Animation animation) {
			    	
			    	// Runs once, after the last pass; the line is hidden before the overlay and
			    	// the Cancel and Done buttons appear.
			    	scannline.setVisibility(View.GONE);
			    	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    	
			    	// Picks the overlay from the gender and image key: female accepts img1 to
			    	// img8, male accepts img1 to img6; any other pair leaves box without a new
			    	// background.
			    	if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img1")) {
						box.setBackgroundResource(R.drawable.female_innerwear);
					} else if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img2")) {
						box.setBackgroundResource(R.drawable.female2_innerwear);
					} else if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img3")) {
						box.setBackgroundResource(R.drawable.female3_innerwear);
					} else if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img4")) {
						box.setBackgroundResource(R.drawable.female4_innerwear);
					} else if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img5")) {
						box.setBackgroundResource(R.drawable.female_skeleton);
					} else if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img6")) {
						box.setBackgroundResource(R.drawable.female2_skeleton);
					} else if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img7")) {
						box.setBackgroundResource(R.drawable.female3_skeleton);
					} else if (JVRHelper.malefemal.equals("female") && JVRHelper.chooseimg.equals("img8")) {
						box.setBackgroundResource(R.drawable.female4_skeleton);
					} else if (JVRHelper.malefemal.equals("male") && JVRHelper.chooseimg.equals("img1")) {
						box.setBackgroundResource(R.drawable.male_innerwear);
					} else if (JVRHelper.malefemal.equals("male") && JVRHelper.chooseimg.equals("img2")) {
						box.setBackgroundResource(R.drawable.male2_innerwear);
					} else if (JVRHelper.malefemal.equals("male") && JVRHelper.chooseimg.equals("img3")) {
						box.setBackgroundResource(R.drawable.male3_innerwear);
					} else if (JVRHelper.malefemal.equals("male") && JVRHelper.chooseimg.equals("img4")) {
						box.setBackgroundResource(R.drawable.male_skeleton);
					} else if (JVRHelper.malefemal.equals("male") && JVRHelper.chooseimg.equals("img5")) {
						box.setBackgroundResource(R.drawable.male2_skeleton);
					} else if (JVRHelper.malefemal.equals("male") && JVRHelper.chooseimg.equals("img6")) {
						box.setBackgroundResource(R.drawable.male3_skeleton);
					}
					
			    	box.bringToFront();
			        cancel.setVisibility(View.VISIBLE);
					done.setVisibility(View.VISIBLE);
			    	
			    }

			    @Override
			    public void onAnimationRepeat(Animation animation) {
			    	// Each of the five repeats vibrates for 1500 ms, and so does the start.
			    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(1500);
			    }

			    @Override
			    public void onAnimationStart(Animation animation) {
			    	Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(1500);
			    }


	        });
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackScreen();
			}
		});
		
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons are hidden before drawrel is drawn into a bitmap; navigation then
				// continues through LoadClickAd.
				cancel.setVisibility(View.GONE);
				done.setVisibility(View.GONE);
				drawbmp = loadBitmapFromView(drawrel);
				JVRHelper.drawbmp = drawbmp;
				LoadClickAd();
			}
		});
	}
	
	/**
	 * Renders a view into a new ARGB_8888 bitmap at 4 bytes per pixel, so a 1080 x 1200 view takes
	 * about 5.2 MB. A view not yet measured is measured and laid out at the origin first; a
	 * measured view keeps its current size and position.
	 */
	public static Bitmap loadBitmapFromView(View view) {
	    Bitmap b;

	    if (view.getMeasuredHeight() <= 0) {
	        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	        b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(b);
	        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	        view.draw(c);
	    } else {
	        b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas c = new Canvas(b);
	        view.layout(view.getLeft(), view.getTop(), view.getRight(),view.getBottom());
	        view.draw(c);
	    }
	    return b;
	}

	private void showCapturedPhoto(File tempFileLocation) {
		Bitmap bmp = BitmapFactory.decodeFile(tempFileLocation.getAbsolutePath());
		// decodeFile returns null when Temp.jpg is missing or unreadable; backimag stays empty.
		if (bmp == null)
			return;
    	// An identity matrix, so the bitmap is neither rotated nor scaled; FIT_XY then stretches
    	// it to fill the view, ignoring aspect ratio.
    	Matrix matrix = new Matrix();
         
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        backimag.setImageBitmap(bmp);
        backimag.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	/**
	 * If the interstitial has loaded, it is shown and FinalScreen runs later from onAdClosed;
	 * otherwise FinalScreen runs at once.
	 */
	private void LoadClickAd() {
		if (admob_interstitial != null) {
			if (admob_interstitial.isLoaded()) {
				admob_interstitial.show();
			} else {
				FinalScreen();
			}
		} else {
			FinalScreen();
		}
		
	}
	
	/**
	 * Loads the banner and starts loading the interstitial; load failures are ignored, so
	 * LoadClickAd falls back to FinalScreen.
	 */
	private void LoadAd() {
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
	    admob_banner_view.loadAd(banner_adRequest);
	    
	    admob_interstitial = new InterstitialAd(ScanningActivity.this);
		admob_interstitial.setAdUnitId(JVRHelper.admob_interstial_ad_unit);
		admob_interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				FinalScreen();
			}
		});
		admob_interstitial.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Finishing this activity removes it from the back stack, so Back from FinalActivity does not
	 * return to the scan.
	 */
	protected void FinalScreen() {
		Intent i = new Intent(this, FinalActivity.class);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackScreen();
	}

	/**
	 * Also finishes the camera screen if its static handle is set, so both screens close together.
	 */
	private void BackScreen() {
		if (CamaraActivity.camera_activity != null) {
			CamaraActivity.camera_activity.finish();
		}
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
