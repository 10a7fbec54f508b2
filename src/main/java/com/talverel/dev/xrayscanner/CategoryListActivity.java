/*
 * Shows eight image buttons whose backgrounds come from the male or female set, chosen by
 * JVRHelper.malefemal. A tap stores that button's tag in JVRHelper.chooseimg, then opens
 * CamaraActivity right away, or after the user closes an interstitial when one is ready. The
 * banner and the interstitial are both requested in onCreate before the buttons are wired.
 */
package com.talverel.dev.xrayscanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CategoryListActivity extends Activity {

	public static Activity category_list_activity;
	ImageView img1, img2, img3, img4, img5, img6, img7, img8;
	AdView admob_banner_view;
	InterstitialAd admob_interstitial;
	AdRequest banner_adRequest, interstial_adRequest;
	/**
	 * Only an exact match with male selects the male set; any other value of JVRHelper.malefemal
	 * gets the eight female backgrounds.
	 */
	String male = "male", female = "female";
	LinearLayout lin_gone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_list);

		category_list_activity = CategoryListActivity.this;
        // LoadAd runs before the buttons are wired, so the interstitial already exists by the time
        // any tap reaches LoadClickAd.
        LoadAd();
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		img3 = (ImageView) findViewById(R.id.img3);
		img4 = (ImageView) findViewById(R.id.img4);
		img5 = (ImageView) findViewById(R.id.img5);
		img6 = (ImageView) findViewById(R.id.img6);
		img7 = (ImageView) findViewById(R.id.img7);
		img8 = (ImageView) findViewById(R.id.img8);
		lin_gone = (LinearLayout) findViewById(R.id.lin_gone);

		// Male sets six backgrounds and hides lin_gone; img7 and img8 keep their layout defaults.
		if (JVRHelper.malefemal.equals(male)) {
			img1.setBackgroundResource(R.drawable.male_innerwear_btn);
			img2.setBackgroundResource(R.drawable.male2_innerwear_btn);
			img3.setBackgroundResource(R.drawable.male3_innerwear_btn);
			img4.setBackgroundResource(R.drawable.male_skeleton_btn);
			img5.setBackgroundResource(R.drawable.male2_skeleton_btn);
			img6.setBackgroundResource(R.drawable.male3_skeleton_btn);
			lin_gone.setVisibility(View.GONE);
		} else {
			img1.setBackgroundResource(R.drawable.female_innerwear_btn);
			img2.setBackgroundResource(R.drawable.female2_innerwear_btn);
			img3.setBackgroundResource(R.drawable.female3_innerwear_btn);
			img4.setBackgroundResource(R.drawable.female4_innerwear_btn);
			img5.setBackgroundResource(R.drawable.female_skeleton_btn);
			img6.setBackgroundResource(R.drawable.female2_skeleton_btn);
			img7.setBackgroundResource(R.drawable.female3_skeleton_btn);
			img8.setBackgroundResource(R.drawable.female4_skeleton_btn);
		}

		// Each listener sets its tag before the ad gate, so chooseimg already holds the choice
		// whether the camera opens now or after the ad closes.
		img1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img1";
				LoadClickAd();
			}
		});
		img2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img2";
				LoadClickAd();
			}
		});
		img3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img3";
				LoadClickAd();
			}
		});
		img4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img4";
				LoadClickAd();
			}
		});
		img5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img5";
				LoadClickAd();
			}
		});
		img6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img6";
				LoadClickAd();
			}
		});
		img7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img7";
				LoadClickAd();
			}
		});
		img8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JVRHelper.chooseimg = "img8";
				LoadClickAd();
			}
		});
	}

	// shows the interstitial if ready; the camera screen opens when it closes, or right away otherwise
	private void LoadClickAd() {
		if (admob_interstitial!=null) 
				{
			// A still-loading or failed interstitial does not hold the user up; the camera opens
			// at once.
			if (admob_interstitial.isLoaded()) {
				admob_interstitial.show();
			} else {
				CameraScreen();
			}
	}
		else
		{
			CameraScreen();
		}
	}
	/**
	 * No finish here, so going back from the camera screen returns to this list.
	 */
	protected void CameraScreen() {
		Intent i = new Intent(CategoryListActivity.this, CamaraActivity.class);
		startActivity(i);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	private void LoadAd() {
		
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest);
		
		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(JVRHelper.admob_interstial_ad_unit);
		// Only onAdClosed acts; load success and failure are ignored because LoadClickAd checks
		// isLoaded at tap time.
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
				// On the path where the ad was shown, closing it is what opens the camera.
				CameraScreen();
			}
		});
		// The interstitial is requested once per onCreate and is not requested again after it has
		// been shown.
		admob_interstitial.loadAd(new AdRequest.Builder().build());
	}
	
	 @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
         
    }
    /**
     * Finishes with the reverse of the slide pair that CameraScreen uses.
     */
    private void BackScreen() {
        finish();
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }
}
