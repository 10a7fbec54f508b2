/*
 * Shows the finished bitmap held in JVRHelper.drawbmp and offers four actions on it: save it to
 * the public Pictures/xRayScanner folder, share it through the system image store, open the
 * saved-images folder screen, or return home. Each action is bound to a RelativeLayout row, and
 * the row's icon plays the same push animation before the action runs. Other activities publish
 * themselves through static fields, and navigation uses them: this class finishes each one that is
 * non-null before starting the next screen. A banner ad and an interstitial ad are requested when
 * the screen is created.
 */
package com.talverel.dev.xrayscanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FinalActivity extends Activity {

	/**
	 * Set to this instance in onCreate, so other screens can finish it through the class without
	 * holding their own reference.
	 */
	public static Activity final_activity;

	ImageView main_img;

	ImageView img_save, img_share, img_home, img_folder;

	Animation push_animation;

	RelativeLayout rel_save, rel_share, rel_home, rel_folder;

	/**
	 * Name of the latest save: the current time in milliseconds plus .jpg. Each save therefore
	 * gets a new file unless two saves land in the same millisecond.
	 */
	String fileName;

	AdView admob_banner_view;

	AdRequest banner_adRequest, interstial_adRequest;

	InterstitialAd admob_interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_final);

		// Must happen before the user can navigate, because other screens look this field up to
		// finish the result screen.
		final_activity = this;

		// Must follow setContentView, because LoadAd looks up the banner view inside this layout.
		LoadAd();

		main_img = (ImageView) findViewById(R.id.main_img);
		// Save and share both read this same JVRHelper.drawbmp, so the image shown here is the one
		// that gets written or sent.
		main_img.setImageBitmap(JVRHelper.drawbmp);

		rel_save = (RelativeLayout) findViewById(R.id.final_rel_save);
		rel_share = (RelativeLayout) findViewById(R.id.final_rel_share);
		rel_home = (RelativeLayout) findViewById(R.id.final_rel_home);
		rel_folder = (RelativeLayout) findViewById(R.id.final_rel_folder);

		img_save = (ImageView) findViewById(R.id.save);
		img_share = (ImageView) findViewById(R.id.share);
		img_home = (ImageView) findViewById(R.id.home);
		img_folder = (ImageView) findViewById(R.id.gallery);

		push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);

		// The whole row is the touch target, while the animation plays only on the icon inside it.
		rel_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_save.startAnimation(push_animation);
				SaveProcess();
			}
		});

		rel_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_share.startAnimation(push_animation);
				ShareProcess();
			}
		});

		rel_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_home.startAnimation(push_animation);
				HomeScreen();
			}
		});

		rel_folder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_folder.startAnimation(push_animation);
				FolderScreen();
			}
		});
	}

	/**
	 * Asks for confirmation in a titleless dialog with a transparent background. Only the yes
	 * button writes the file, and either button closes the dialog.
	 */
	protected void SaveProcess() {

		final Dialog dialog = new Dialog(FinalActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.setContentView(R.layout.dailog_save);

		ImageView yes = (ImageView) dialog.findViewById(R.id.yes);
		ImageView no = (ImageView) dialog.findViewById(R.id.no);

		dialog.show();
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new name is made on each confirmation, so saving twice produces two files
				// rather than overwriting one.
				fileName = System.currentTimeMillis() + ".jpg";
				saveImg(JVRHelper.drawbmp, fileName);
				dialog.dismiss();
			}
		});

		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	protected void ShareProcess() {
		// insertImage copies the bitmap into the system image store and returns its content URI as
		// a string; the receiving app reads that URI through EXTRA_STREAM.
		String pathofBmp = MediaStore.Images.Media.insertImage(
				getContentResolver(), JVRHelper.drawbmp, "title", null);
		// insertImage returns null when the image could not be stored; there is nothing to share.
		if (pathofBmp == null)
			return;
		Uri bmpUri = Uri.parse(pathofBmp);
		final Intent shareIntent = new Intent(
				Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
		shareIntent.setType("image/png");
		startActivity(shareIntent);
	}

	/**
	 * Finishes the category, camera and scanning screens and any earlier folder screen before
	 * opening a new FolderActivity. This leaves a single folder screen that reads the folder
	 * afresh. Unlike HomeScreen, it leaves HomeActivity running.
	 */
	protected void FolderScreen() {

		if (CategoryListActivity.category_list_activity != null) {
			CategoryListActivity.category_list_activity.finish();
		}
		if (CamaraActivity.camera_activity != null) {
			CamaraActivity.camera_activity.finish();
		}
		if (ScanningActivity.scanning_activity != null) {
			ScanningActivity.scanning_activity.finish();
		}
		if (FolderActivity.folder_activity != null) {
			FolderActivity.folder_activity.finish();
		}

		Intent intent = new Intent(FinalActivity.this, FolderActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Writes the bitmap as a full-quality JPEG into Pictures/xRayScanner, the folder
	 * FolderActivity lists, and creates the folder first if it is absent. On a stream error the
	 * failure is only logged, and no toast appears.
	 */
	public void saveImg(Bitmap bitmap, String fileName) {

		String iconsStoragePath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/xRayScanner";

		File sdIconStorageDir = new File(iconsStoragePath);

		if (!sdIconStorageDir.exists()) {
			sdIconStorageDir.mkdirs();
		}

		try {
			String filePath = sdIconStorageDir.toString() + "/" + fileName;

			FileOutputStream fileOutputStream = new FileOutputStream(filePath);

			BufferedOutputStream bos = new BufferedOutputStream(
					fileOutputStream);

			bitmap.compress(CompressFormat.JPEG, 100, bos);

			// Pushes the last buffered bytes to the file before both streams close and the media
			// scanner is told about it.
			bos.flush();
			bos.close();
			fileOutputStream.close();

			// let the media scanner pick up the new file so it shows in the gallery
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(filePath);
			Uri contentUri = Uri.fromFile(f);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);

			Toast.makeText(getApplicationContext(),
					"Image successfully save...", Toast.LENGTH_LONG).show();
		} catch (FileNotFoundException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		} catch (IOException e) {
			Log.w("TAG", "Error saving image file: " + e.getMessage());
		}
	}

	/**
	 * Requests a banner for the view in this layout and preloads an interstitial under the shared
	 * ad unit id taken from JVRHelper.
	 */
	private void LoadAd() {

		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest);

		admob_interstitial = new InterstitialAd(this);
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
			}
		});

		admob_interstitial.loadAd(new AdRequest.Builder().build());

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		HomeScreen();
	}

	/**
	 * Finishes every screen that has published itself, including any current HomeActivity. It then
	 * starts a fresh HomeActivity and finishes this one. The slide transition applies to this
	 * activity's finish.
	 */
	private void HomeScreen() {
		if (HomeActivity.home_activity != null) {
			HomeActivity.home_activity.finish();
		}
		if (CategoryListActivity.category_list_activity != null) {
			CategoryListActivity.category_list_activity.finish();
		}
		if (CamaraActivity.camera_activity != null) {
			CamaraActivity.camera_activity.finish();
		}
		if (ScanningActivity.scanning_activity != null) {
			ScanningActivity.scanning_activity.finish();
		}
		if (FolderActivity.folder_activity != null) {
			FolderActivity.folder_activity.finish();
		}
		Intent intent = new Intent(FinalActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
