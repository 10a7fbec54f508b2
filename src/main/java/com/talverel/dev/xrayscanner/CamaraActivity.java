/*
 * Runs a portrait capture screen. The camera is opened and handed to CameraPreview in onResume and
 * released in onPause, so the camera field is null whenever the screen is paused. A shutter tap
 * waits 250 ms, flashes the screen and takes a picture. The JPEG callback saves the picture to
 * Temp.jpg, and showRotatedImage turns it upright, shows it and overwrites that file before the
 * button bar switches to confirm mode. Confirm opens ScanningActivity and closes this screen; redo
 * or back only closes it.
 */
package com.talverel.dev.xrayscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CamaraActivity extends Activity implements View.OnClickListener {

	public static Activity camera_activity;
	/**
	 * Null before onResume, after onPause, or when Camera.open threw; the delayed shutter task
	 * checks it before use.
	 */
	Camera camera;
	CameraPreview cameraPreview;
	ImageView capturedImage;
	/**
	 * Computed once per instance from the external storage root; the JPEG callback and
	 * showRotatedImage both write Temp.jpg in this directory.
	 */
	String tempDirPath = Environment.getExternalStorageDirectory() + "/XRayClothScanner/Temp/";
	File tempFile = new File(tempDirPath + "Temp.jpg");
	ImageView bt_disparo, btnImageDone, btnImageReset,instru;
	LinearLayout botonera_disparo, botonera_confirma;
	FrameLayout capa_dispara, btn_ok, capa_info;
	TextView txtCloseDialogOk;
	ImageView guias, guia_cuerpo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camara);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		camera_activity = CamaraActivity.this;

		capturedImage = (ImageView) findViewById(R.id.ima_capturada_new);
		bt_disparo = (ImageView) findViewById(R.id.bt_disparo_new);
		btnImageDone = (ImageView) findViewById(R.id.bt_ok_new);
		btnImageReset = (ImageView) findViewById(R.id.bt_rehacer_new);
		botonera_confirma = (LinearLayout) findViewById(R.id.botonera_confirma_new);
		botonera_disparo = (LinearLayout) findViewById(R.id.botonera_disparo_new);
		capa_dispara = (FrameLayout) findViewById(R.id.fr_dispara_new);
		btn_ok = (FrameLayout) findViewById(R.id.fr_remember_ok_new);
		txtCloseDialogOk = (TextView) findViewById(R.id.txtInstruct);
		capa_info = (FrameLayout) findViewById(R.id.capa_info_new);
		guias = (ImageView) findViewById(R.id.guias_new);
		guia_cuerpo = (ImageView) findViewById(R.id.guia_cuerpo_new);
		instru = (ImageView)findViewById(R.id.instru_new);
		// The preview gets the layout's SurfaceView now but no camera until onResume calls
		// setCamera.
		cameraPreview = new CameraPreview(this, (SurfaceView) findViewById(R.id.surfaceView1_new));
		cameraPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		((FrameLayout) findViewById(R.id.previ_new)).addView(cameraPreview);
		cameraPreview.setKeepScreenOn(true);

		bt_disparo.setOnClickListener(this);
		btnImageDone.setOnClickListener(this);
		btnImageReset.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		txtCloseDialogOk.setOnClickListener(this);

		// Starts in capture mode; the confirm bar only appears after a picture has been saved.
		botonera_confirma.setVisibility(View.GONE);

		try {
			ensureTempDir();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the directory tree if it is absent, plus an empty .nomedia marker; createNewFile
	 * returns false when the marker already exists, so repeated launches are harmless.
	 */
	private void ensureTempDir() throws IOException {

		File tempDir = new File(tempDirPath);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		// keeps the temporary photos out of the media gallery
		File nomedia = new File(tempDirPath, ".nomedia");
		try {
			nomedia.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Empty callback passed to takePicture; only the JPEG callback does any work.
	 */
	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {

		}
	};
	Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};
	/**
	 * Gets the compressed picture bytes, overwrites Temp.jpg with them, then swaps the shutter bar
	 * and guides for the confirm bar. If the file is missing after the write, the screen closes.
	 * I/O errors are only logged, and the screen stays in capture mode.
	 */
	Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			FileOutputStream fosImagen = null;
			try {

				File dir = new File(tempDirPath);
				File photo = new File(dir, "Temp.jpg");
				fosImagen = new FileOutputStream(photo);
				fosImagen.write(data);
				fosImagen.close();

				if (photo.exists()) {
					showRotatedImage(photo);

					botonera_disparo.setVisibility(View.GONE);
					guias.setVisibility(View.INVISIBLE);
					guia_cuerpo.setVisibility(View.INVISIBLE);
					botonera_confirma.setVisibility(View.VISIBLE);
				} else {
					BackScreen();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	};

	// rotates the captured photo to portrait, shows it and writes it back to the temp file
	void showRotatedImage(File imageviewFile) {
		// The 90 degree rotation swaps the dimensions, so a 1280x720 capture becomes a 720x1280
		// bitmap; FIT_XY stretches it to the view, and it is re-encoded at JPEG quality 100 over
		// the original file.
		Bitmap bitmapOrg = BitmapFactory.decodeFile(imageviewFile.getAbsolutePath());
		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		bitmapOrg=Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
		capturedImage.setImageBitmap(bitmapOrg);
		capturedImage.setScaleType(ImageView.ScaleType.FIT_XY);
		File dir = new File(tempDirPath);
		File newFile = new File(dir, "Temp.jpg");
		FileOutputStream fout;
		try {
			
			fout = new FileOutputStream(newFile);
			bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			fout.flush();
			fout.close();
		 }
		  catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * A white background on the capture layer acts as the flash; the Handler is bound to the UI
	 * thread, so the reset 50 ms later runs there too.
	 */
	private void flashScreen() {
		capa_dispara.setBackgroundColor(Color.WHITE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				capa_dispara.setBackgroundColor(Color.TRANSPARENT);
			}
		}, 50);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_disparo_new:

			// Shutter taps are deferred by 250 ms; the flash and the capture both happen inside
			// the posted task.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// onPause may have released the camera during the delay.
					if (camera == null)
						return;
					flashScreen();
					try {
						// takePicture throws while an earlier picture is still being taken.
						camera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}

				}
			}, 250);
			break;
		case R.id.bt_rehacer_new:
			BackScreen();
			break;
		case R.id.bt_ok_new:
			ScannerScreen();
			break;
		// Tapping the instruction text hides the info layer and enables the shutter button.
		case R.id.txtInstruct:
			bt_disparo.setEnabled(true);
			capa_info.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Finishing right after starting the scanning screen drops this one from the back stack, so
	 * going back from there does not return here.
	 */
	private void ScannerScreen() {
		Intent intent = new Intent(this, ScanningActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

	}

	/**
	 * The preview is stopped and detached from CameraPreview before release, and the field is
	 * nulled so the pending shutter task and a later onPause skip the released camera.
	 */
	protected void onPause() {
		super.onPause();

		if (this.camera != null) {
			this.camera.stopPreview();
			this.cameraPreview.setCamera(null);
			this.camera.release();
			camera = null;
		}
	}

	protected void onResume() {
		super.onResume();

		try {

			// Camera.open with no argument opens the first back-facing camera and throws
			// RuntimeException when none is available; then camera stays null and the toast below
			// is shown.
			camera = Camera.open();

			camera.setDisplayOrientation(90);

			camera.startPreview();
			// setCamera reads the supported sizes and applies preview and picture sizes while the
			// preview is already running.
			cameraPreview.setCamera(this.camera);
		} catch (RuntimeException e) {
			Toast.makeText(getApplicationContext(), "Camera no found", Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackScreen();

	}

	/**
	 * Closes the screen with the left-to-right slide pair, the reverse of the pair ScannerScreen
	 * uses.
	 */
	private void BackScreen() {

		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

}
