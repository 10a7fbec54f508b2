/*
 * Lists the images saved in Pictures/xRayScanner as a grid, newest first, and lets the user open
 * one in a full-screen dialog to share or delete it. onCreate reads the folder once into parallel
 * path and name arrays; the grid adapter and the click handlers both index these arrays by
 * position. Deleting a file restarts the activity, so the arrays are rebuilt from disk. Pressing
 * back shows the preloaded interstitial when it is ready, and the ad's close callback then
 * finishes the activity; otherwise the activity finishes at once. An empty folder makes the
 * no-images layout visible.
 */
package com.talverel.dev.xrayscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("NewApi")
public class FolderActivity extends Activity {

	GridView gvimage;

	File destination;
	GridView gvsticker;
	File file;
	/**
	 * Set in onCreate so other screens, such as the result screen, can finish this one through the
	 * class.
	 */
	public static Activity folder_activity;

	/**
	 * Parallel to FileNameStrings and listFile: index i in each array refers to the same file, in
	 * the sorted newest-first order.
	 */
	private String FilePathStrings[];
	private String FileNameStrings[];
	private File[] listFile;

	Animation push_animation;

	AdView admob_banner_view;

	AdRequest banner_adRequest, interstial_adRequest;

	InterstitialAd admob_interstitial;

	/**
	 * Static so that the static SetTEXTNOFAV can reach it; onCreate assigns it before that method
	 * is called.
	 */
	public static LinearLayout txt_nofav;
	MyWorkAdapter adapter;

	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_folder);
			folder_activity = this;
			LoadAd();

			push_animation = AnimationUtils.loadAnimation(FolderActivity.this,
					R.anim.viewpush);

			txt_nofav = (LinearLayout) findViewById(R.id.ll_nofav);

			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // we can not read and write
				// in media.
				Toast.makeText(this,
						"Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
			} else {
				Log.i("in else of sd card found", "else");
				destination = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
								+ "/xRayScanner/");
				// mkdirs does nothing when the folder already exists, so it is safe to run on
				// every launch.
				destination.mkdirs();
			}

			if (destination.isDirectory()) {
				listFile = destination.listFiles();
				// listFiles returns null when the folder cannot be read; it then lists as empty.
				if (listFile == null)
					listFile = new File[0];

				// newest files first
				Arrays.sort(listFile, new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						// A file modified later returns -1 and so sorts ahead. With modification
						// times 200 and 100, the 200 file comes first. Equal times return 0 and
						// keep their listed order, because Arrays.sort on objects is stable.
						if (o1.lastModified() > o2.lastModified()) {
							return -1;
						} else if (o1.lastModified() < o2.lastModified()) {
							return 1;
						} else {
							return 0;
						}
					}
				});

				FilePathStrings = new String[listFile.length];
				FileNameStrings = new String[listFile.length];

				for (int i = 0; i < listFile.length; i++) {
					FilePathStrings[i] = listFile[i].getAbsolutePath();
					FileNameStrings[i] = listFile[i].getName();
				}
			}

			// A zero-length listing shows the no-images layout, but the grid is still built with
			// the empty arrays below.
			if (listFile.length == 0) {
				SetTEXTNOFAV();
			}
			gvimage = (GridView) findViewById(R.id.gridviewimage);
			// The adapter receives the same arrays that the click handlers index, so a grid
			// position maps directly to an entry in FilePathStrings.
			adapter = new MyWorkAdapter(this, FilePathStrings, FileNameStrings);
			gvimage.setAdapter(adapter);
			gvimage.setOnItemClickListener(new OnItemClickListener() {

				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					zoomImage(position);

				}

			});

		} catch (Exception e) {
			e.toString();

		}

	}

	/**
	 * Decodes in two passes. The first pass reads only the dimensions; the second decodes with a
	 * power-of-two inSampleSize, so large images are not loaded at full size. Returns null if a
	 * stream fails to open or close.
	 */
	public Bitmap decodeFile(File f) {
		Bitmap b = null;

		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			FileInputStream fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			// halve the sample size until the image is close to 390px
			int scale = 1;
			// For a 2000x1500 image, halving gives 1000 and 750, both at least 390, so scale
			// becomes 2. The next check gives 500 and 375, which fails, so the decode yields about
			// 1000x750. The loop continues only while both sides stay at or above 390 after
			// halving.
			while ((options.outWidth / scale / 2 >= 390)
					&& (options.outHeight / scale / 2 >= 390)) {

				scale *= 2;

			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			// A fresh stream is opened because the first pass has already read and closed the
			// previous one.
			FileInputStream fis1 = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis1, null, o2);
			fis1.close();
		} catch (IOException e) {
			e.toString();
		}
		return b;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void zoomImage(final int position) {
		try {
			final Dialog dialog = new Dialog(FolderActivity.this,
					R.style.TransparentBackground);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.dialog_zoom_image);

			final RelativeLayout rel_share = (RelativeLayout) dialog
					.findViewById(R.id.zoom_rel_share);

			final RelativeLayout rel_delete = (RelativeLayout) dialog
					.findViewById(R.id.zoom_rel_delete);

			ImageView imageview = (ImageView) dialog
					.findViewById(R.id.final_img);

			Bitmap bmp = decodeFile(new File(FilePathStrings[position]));
			imageview.setImageBitmap(bmp);

			final ImageView img_share = (ImageView) dialog
					.findViewById(R.id.zoom_img_share);

			final ImageView img_delete = (ImageView) dialog
					.findViewById(R.id.zoom_img_delete);

			rel_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						img_share.startAnimation(push_animation);
						// Shares the file directly by its file URI with a JPEG type, and lets the
						// user pick the target app from a chooser.
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("image/jpeg");
						sharingIntent
								.putExtra(
										Intent.EXTRA_STREAM,
										Uri.fromFile(new File(
												FilePathStrings[position])));
						startActivity(Intent.createChooser(sharingIntent,
								"Share image using"));
					} catch (Exception e) {
						e.toString();
					}
				}
			});

			rel_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					img_delete.startAnimation(push_animation);
					showAlertDialog(position);
				}
			});
			dialog.show();
			// The layout size is set after show, which makes the dialog window fill the screen.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Confirms deletion of the file at index p in FilePathStrings, the same index that zoomImage
	 * was opened with.
	 */
	private void showAlertDialog(final int p) {
		try {
			final Dialog dialog = new Dialog(FolderActivity.this);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.dialog_delete);

			TextView txt = (TextView) dialog.findViewById(R.id.txtmsg);
			txt.setText("Do you want to delete image?");

			Button btn_ok = (Button) dialog.findViewById(R.id.btyess);
			Button btn_cancel = (Button) dialog.findViewById(R.id.btnoo);

			// delete the image and restart the activity to reload the list
			btn_ok.setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					dialog.dismiss();

					// p indexes the arrays the grid was built from, so this names the file the
					// user opened.
					File file = new File(FilePathStrings[p]);
					file.delete();
					adapter.notifyDataSetChanged();
					gvimage.setAdapter(adapter);
					Intent intent = getIntent();
					finish();
					startActivity(intent);

				}
			});
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * Inserts the bitmap into the system image store and returns the content URI parsed from the
	 * string that insertImage gives back.
	 */
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(CompressFormat.JPEG, 100, bytes);
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(),
				inImage, "Title", null);
		return Uri.parse(path);
	}

	/**
	 * Static so it can be called without an instance. It depends on txt_nofav having been set by
	 * onCreate.
	 */
	public static void SetTEXTNOFAV() {
		txt_nofav.setVisibility(View.VISIBLE);

	}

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
				// Finishing waits until the user closes the ad, so the ad is shown over this
				// screen and the screen leaves afterwards.
				BackScreen();

			}
		});

		admob_interstitial.loadAd(new AdRequest.Builder().build());

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackPressedAd();
	}

	/**
	 * Shows the interstitial only once it has finished loading. When the ad object is missing or
	 * still loading, the screen finishes immediately.
	 */
	private void BackPressedAd() {
		if (admob_interstitial != null) {
			if (admob_interstitial.isLoaded()) {
				admob_interstitial.show();
			} else {
				BackScreen();
			}
		} else {
			BackScreen();
		}

	}

	/**
	 * Finishes this screen with the same slide transition that the result screen uses for its home
	 * action.
	 */
	private void BackScreen() {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
