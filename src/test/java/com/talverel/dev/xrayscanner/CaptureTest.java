/*
 * Checks the capture path from the category button through the camera's shutter and confirm bar,
 * the scan with its overlay, and the result screen's save, share, home, folder and back actions.
 * Each test walks taps from launch() through camera() and scan() of AppFlow, then inspects views,
 * files on the mounted external storage, and the intents and broadcasts the shadows recorded.
 * result() gives the result screen for male and img1, and saved() lists Pictures/xRayScanner,
 * where the save test looks for the written file.
 */
package com.talverel.dev.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class CaptureTest extends AppFlow {

	/**
	 * The view's drawable must be a BitmapDrawable, or the cast throws ClassCastException.
	 */
	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * next() fails here if done starts any screen other than FinalActivity.
	 */
	private static FinalActivity result() throws Exception {
		ScanningActivity scanning = scan(camera(launch(), R.id.gender_male, R.id.img1));
		tap(scanning, R.id.done);
		return next(scanning, FinalActivity.class);
	}

	/**
	 * listFiles gives null, not an empty array, while the folder does not exist, and the save test
	 * relies on that to see that nothing was written.
	 */
	private static File[] saved() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "xRayScanner").listFiles();
	}

	@Test
	public void categoryButtonStoresItsImageAndOpensTheCamera() throws Exception {
		camera(launch(), R.id.gender_female, R.id.img8);
		assertEquals("img8", JVRHelper.chooseimg);
	}

	@Test
	public void shutterWritesTheRotatedPhotoAndShowsTheConfirmBar() throws Exception {
		// These sizes are set on the shadow camera before the screen opens it; the asserts expect
		// 1280x720 for both preview and picture, although 1600x1200 is also offered as a picture
		// size.
		Camera.Parameters offered = Camera.open(0).getParameters();
		offered.set("preview-size-values", "1280x720,800x480");
		offered.set("picture-size-values", "1280x720,1600x1200");
		HomeActivity home = launch();
		CamaraActivity camera = camera(home, R.id.gender_female, R.id.img2);
		assertEquals(1280, camera.camera.getParameters().getPreviewSize().width);
		assertEquals(720, camera.camera.getParameters().getPictureSize().height);

		tap(camera, R.id.txtInstruct);
		tap(camera, R.id.bt_disparo_new);
		// The screen is paused between the shutter tap and the end of its 250 ms delay, and the
		// confirm bar must still be hidden afterwards, so the delayed step must not show it on a
		// paused screen.
		Instrumentation lifecycle = new Instrumentation();
		lifecycle.callActivityOnPause(camera);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		assertFalse(shown(camera, R.id.botonera_confirma_new));
		lifecycle.callActivityOnResume(camera);
		// After resume, a whole shoot must work again.
		shoot(camera);
		assertFalse(shown(camera, R.id.capa_info_new));
		// Temp.jpg must have the width and height of stubs/data/photo.jpg swapped, so a W by H
		// photo is stored H by W, and the captured view must show it at that width.
		Bitmap photo = BitmapFactory.decodeFile("stubs/data/photo.jpg");
		Bitmap temp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/XRayClothScanner/Temp/Temp.jpg");
		assertEquals(photo.getHeight(), temp.getWidth());
		assertEquals(photo.getWidth(), temp.getHeight());
		assertEquals(temp.getWidth(), bitmap(camera.findViewById(R.id.ima_capturada_new)).getWidth());
		assertFalse(shown(camera, R.id.botonera_disparo_new));
		assertTrue(shown(camera, R.id.botonera_confirma_new));

		// OK must finish the camera screen and start the scan.
		tap(camera, R.id.bt_ok_new);
		assertTrue(camera.isFinishing());
		next(camera, ScanningActivity.class);

		// The category screen is reached through its static field, since it stays open under the
		// camera; redo after a second shot must finish that second camera screen.
		Activity categories = CategoryListActivity.category_list_activity;
		tap(categories, R.id.img2);
		CamaraActivity retake = next(categories, CamaraActivity.class);
		shoot(retake);
		tap(retake, R.id.bt_rehacer_new);
		assertTrue(retake.isFinishing());
	}

	@Test
	public void scanShowsThePhotoThenTheOverlayOfGenderAndCategory() throws Exception {
		ScanningActivity scanning = scan(camera(launch(), R.id.gender_female, R.id.img8));
		// The photo behind the scan is expected to be scaled to 240 px wide, and the vibration to
		// last 1500 ms.
		assertEquals(240, bitmap(scanning.findViewById(R.id.backimag)).getWidth());
		assertEquals(1500, shadowOf((Vibrator) scanning.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Bitmap overlay = ((BitmapDrawable) scanning.findViewById(R.id.box).getBackground()).getBitmap();
		// Female with img8 must give the female4_skeleton drawable as the overlay, compared pixel
		// by pixel with sameAs.
		assertTrue(overlay.sameAs(BitmapFactory.decodeResource(scanning.getResources(), R.drawable.female4_skeleton)));
		assertTrue(shown(scanning, R.id.cancel));

		// The size of drawrel is read before done, because JVRHelper.drawbmp must match it
		// exactly, and the result screen must then show that same bitmap.
		View drawrel = scanning.findViewById(R.id.drawrel);
		int width = drawrel.getWidth(), height = drawrel.getHeight();
		tap(scanning, R.id.done);
		assertEquals(width, JVRHelper.drawbmp.getWidth());
		assertEquals(height, JVRHelper.drawbmp.getHeight());
		assertTrue(scanning.isFinishing());
		FinalActivity result = next(scanning, FinalActivity.class);
		assertEquals(JVRHelper.drawbmp, bitmap(result.findViewById(R.id.main_img)));
	}

	@Test
	public void cancelClosesTheScanAndTheCamera() throws Exception {
		CamaraActivity camera = camera(launch(), R.id.gender_male, R.id.img1);
		shoot(camera);
		// With Temp.jpg deleted before OK, backimag has no drawable, but the scan must still run
		// and show the male_innerwear overlay for male and img1.
		new File(Environment.getExternalStorageDirectory() + "/XRayClothScanner/Temp/Temp.jpg").delete();
		tap(camera, R.id.bt_ok_new);
		ScanningActivity scanning = next(camera, ScanningActivity.class);
		assertNull(((ImageView) scanning.findViewById(R.id.backimag)).getDrawable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		Bitmap overlay = ((BitmapDrawable) scanning.findViewById(R.id.box).getBackground()).getBitmap();
		assertTrue(overlay.sameAs(BitmapFactory.decodeResource(scanning.getResources(), R.drawable.male_innerwear)));
		// Cancel must finish both the scan and the camera screen under it.
		tap(scanning, R.id.cancel);
		assertTrue(scanning.isFinishing());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void saveWritesTheResultOnlyAfterYes() throws Exception {
		FinalActivity result = result();
		tap(result, R.id.final_rel_save);
		// Answering no must write nothing, so the folder is still missing and saved() is null.
		tapInDialog(R.id.no);
		assertNull(saved());

		tap(result, R.id.final_rel_save);
		// Yes writes one file of drawbmp's size, shows the toast, and broadcasts the file's uri as
		// the first broadcast.
		tapInDialog(R.id.yes);
		assertEquals(1, saved().length);
		Bitmap file = BitmapFactory.decodeFile(saved()[0].getPath());
		assertEquals(JVRHelper.drawbmp.getWidth(), file.getWidth());
		assertEquals(JVRHelper.drawbmp.getHeight(), file.getHeight());
		assertEquals("Image successfully save...", ShadowToast.getTextOfLatestToast());
		Intent scan = shadowOf(result.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Uri.fromFile(saved()[0]), scan.getData());
	}

	@Test
	public void shareSendsTheResultThroughTheMediaStore() throws Exception {
		FinalActivity result = result();
		ShadowContentResolver store = shadowOf(result.getContentResolver());
		// The output stream registered for the first media-store uri fails on close, so the first
		// share must start nothing.
		store.registerOutputStream(Uri.parse("content://media/external/images/media/1"), new ByteArrayOutputStream() {
			@Override
			public void close() throws IOException {
				throw new IOException("No space left on device");
			}
		});
		tap(result, R.id.final_rel_share);
		assertNull(shadowOf(result).getNextStartedActivity());

		tap(result, R.id.final_rel_share);
		Intent send = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
	}

	@Test
	public void homeFolderAndBackLeaveTheResult() throws Exception {
		FinalActivity result = result();
		Activity home = HomeActivity.home_activity;
		// Home must finish every earlier screen of the chain (read through their static fields)
		// and the result screen, then start a new home screen.
		tap(result, R.id.final_rel_home);
		assertTrue(home.isFinishing());
		assertTrue(CategoryListActivity.category_list_activity.isFinishing());
		assertTrue(CamaraActivity.camera_activity.isFinishing());
		assertTrue(result.isFinishing());
		next(result, HomeActivity.class);

		FinalActivity again = result();
		tap(again, R.id.final_rel_folder);
		next(again, FolderActivity.class);

		FinalActivity third = result();
		// Back on a result screen must finish it and start home, not return to the scan.
		third.onBackPressed();
		assertTrue(third.isFinishing());
		next(third, HomeActivity.class);
	}
}
