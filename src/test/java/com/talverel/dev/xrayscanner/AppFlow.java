package com.talverel.dev.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talverel.dev.xrayscanner.stubs.PromoServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Drives the app as a user does: from the launcher entry of the manifest, through taps, to the
 * screen each tap starts. External storage is mounted and the promotion stand-in runs, with the
 * two promotion urls pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
	protected PromoServer promo;

	@Before
	public void startHost() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		promo = new PromoServer();
		JVRHelper.home_static_left_url = promo.listUrl(JVRHelper.home_static_left_url);
		JVRHelper.home_static_right_url = promo.listUrl(JVRHelper.home_static_right_url);
	}

	@After
	public void stopHost() {
		promo.stop();
		ImageLoader.getInstance().destroy();
	}

	/** Starts the activity that the manifest names for MAIN/LAUNCHER. */
	protected static HomeActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo entry = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, entry.activityInfo.name);
		Class<? extends Activity> screen = Class.forName(entry.activityInfo.name).asSubclass(Activity.class);
		return (HomeActivity) Robolectric.buildActivity(screen, main).setup().get();
	}

	/** Creates the screen that the last tap on from started, checking that it is of that class. */
	protected static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	protected static Dialog tapInDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		idle();
		return dialog;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background threads deliver to the main looper until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Home, start, the gender button, then the category button imgN: the camera screen. */
	protected static CamaraActivity camera(HomeActivity home, int gender, int category) {
		tap(home, R.id.start);
		tapInDialog(gender);
		CategoryListActivity categories = next(home, CategoryListActivity.class);
		tap(categories, category);
		return next(categories, CamaraActivity.class);
	}

	/** Closes the instruction layer, presses the shutter and waits out its 250 ms delay. */
	protected static void shoot(CamaraActivity camera) {
		tap(camera, R.id.txtInstruct);
		tap(camera, R.id.bt_disparo_new);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
	}

	/** Shoots, goes on to the scan and lets the scan line's passes end. */
	protected static ScanningActivity scan(CamaraActivity camera) {
		shoot(camera);
		tap(camera, R.id.bt_ok_new);
		ScanningActivity scanning = next(camera, ScanningActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		return scanning;
	}

	protected static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
