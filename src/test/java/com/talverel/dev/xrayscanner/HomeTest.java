/*
 * Checks the home screen: the two promoted-app slots filled from the left and right lists, the row
 * hidden when offline, when the server is down or when the lists are empty, the confirm dialog
 * before a store page, the policy screen, rating with and without a store app, the gender dialog
 * leading to the category screens, and back leading to the exit screen. listApps fills both lists
 * on the promotion server before launch. The fetches deliver through the main looper, so
 * launchWithRow and checkSlot poll with waitFor instead of idling once.
 */
package com.talverel.dev.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverel.dev.xrayscanner.exit.AdsPolicyActivity;
import com.talverel.dev.xrayscanner.exit.ExitListActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppFlow {
	/**
	 * This app's own package is put on both lists, so the slots must skip it, and the rate tests
	 * expect it in the store url.
	 */
	private static final String OWN = "com.talverel.dev.xrayscanner";
	private static final File ICONS = new File("stubs/data/promo");

	/** Lists this app and two others on each side; the others' icons are icon1..icon4. */
	private void listApps() throws Exception {
		// Each list gets this app plus two others: the left list has icon1 and icon2, the right
		// list icon3 and icon4, and this app's entries reuse icon1.
		for (String url : new String[] {JVRHelper.home_static_left_url, JVRHelper.home_static_right_url}) {
			promo.add(url, "X-Ray Scanner", OWN, new File(ICONS, "icon1.png"));
		}
		promo.add(JVRHelper.home_static_left_url, "Flash Light", "com.example.flashlight", new File(ICONS, "icon1.png"));
		promo.add(JVRHelper.home_static_left_url, "Pocket Notes", "com.example.pocketnotes", new File(ICONS, "icon2.png"));
		promo.add(JVRHelper.home_static_right_url, "Sky Compass", "com.example.skycompass", new File(ICONS, "icon3.png"));
		promo.add(JVRHelper.home_static_right_url, "Tiny Piano", "com.example.tinypiano", new File(ICONS, "icon4.png"));
	}

	private static HomeActivity launchWithRow() throws Exception {
		HomeActivity home = launch();
		// Only the right slot's name is awaited; checkSlot then waits for each icon on its own.
		waitFor(() -> ((TextView) home.findViewById(R.id.homestatic_txt_app_name_2)).getText().length() > 0);
		return home;
	}

	@Test
	public void eachSlotShowsAnAppOfItsListWithItsIconButNeverThisApp() throws Exception {
		listApps();
		HomeActivity home = launchWithRow();
		assertTrue(shown(home, R.id.home_static_layout));
		List<String> names = Arrays.asList("Flash Light", "Pocket Notes", "Sky Compass", "Tiny Piano");
		// The left slot must show one of the first two names with icons starting at 1, and the
		// right slot one of the last two starting at 3; for example, Pocket Notes is index 1 and
		// so maps to icon2.png.
		checkSlot(home, R.id.homestatic_app_layout_1, R.id.homestatic_txt_app_name_1, R.id.homestatic_img_icon_1, names.subList(0, 2), 1);
		checkSlot(home, R.id.homestatic_app_layout_2, R.id.homestatic_txt_app_name_2, R.id.homestatic_img_icon_2, names.subList(2, 4), 3);
	}

	private static void checkSlot(HomeActivity home, int slot, int name, int icon, List<String> names, int firstIcon) throws Exception {
		assertTrue(shown(home, slot));
		// indexOf gives -1 for a name outside that list's two apps, including this app's name, and
		// the next assert catches that.
		int index = names.indexOf(((TextView) home.findViewById(name)).getText().toString());
		assertTrue(index >= 0);
		Bitmap expected = BitmapFactory.decodeFile(new File(ICONS, "icon" + (firstIcon + index) + ".png").getPath());
		ImageView view = home.findViewById(icon);
		// One pixel at (4, 4) is compared, and the check waits because the icon arrives after the
		// name.
		waitFor(() -> near(pixel(view), expected.getPixel(4, 4)));
	}

	private static int pixel(ImageView view) {
		// This yields 0 while no bitmap is set, so waitFor keeps polling.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4) : 0;
	}

	/** The icons are shown as RGB_565, so each channel may differ a little from the file. */
	private static boolean near(int shown, int expected) {
		// RGB_565 keeps 5 bits of red and blue and 6 of green, so a shown channel can be off by up
		// to 256/32 = 8 or 256/64 = 4 steps, which these bounds allow.
		return Math.abs(Color.red(shown) - Color.red(expected)) < 8 && Math.abs(Color.green(shown) - Color.green(expected)) < 4
				&& Math.abs(Color.blue(shown) - Color.blue(expected)) < 8;
	}

	@Test
	public void rowStaysHiddenOfflineWhenTheServerFailsAndWhenTheListsAreEmpty() throws Exception {
		// This screen launches before listApps, so the server answers with empty lists.
		HomeActivity emptyLists = launch();
		settle();
		listApps();
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// A null active network makes the online check false; the network is restored before the
		// next launch so that serverDown really fetches and fails.
		shadowOf(network).setActiveNetworkInfo(null);
		HomeActivity offline = launch();
		shadowOf(network).setActiveNetworkInfo(connected);
		promo.stop();
		HomeActivity serverDown = launch();
		settle();
		for (HomeActivity home : new HomeActivity[] {emptyLists, offline, serverDown}) {
			assertFalse(shown(home, R.id.home_static_layout));
			assertFalse(home.isFinishing());
		}
	}

	/** Gives the fetches a second to answer. */
	private static void settle() throws InterruptedException {
		// No condition can be awaited for a row that stays hidden, so this waits ten fixed rounds
		// of 100 ms.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			idle();
		}
	}

	@Test
	public void tappingASlotAsksBeforeOpeningItsStorePage() throws Exception {
		listApps();
		HomeActivity home = launchWithRow();
		String name = ((TextView) home.findViewById(R.id.homestatic_txt_app_name_1)).getText().toString();
		// The app shown in slot 1 is not fixed, so the expected package comes from the shown name.
		String pakage = name.equals("Flash Light") ? "com.example.flashlight" : "com.example.pocketnotes";

		tap(home, R.id.homestatic_app_layout_1);
		// No must close the dialog, whose message names the app, and start nothing; yes must start
		// a VIEW of its market uri.
		Dialog dialog = tapInDialog(R.id.dialog_clear_btn_no);
		assertEquals("Are you sure you want to open " + name + " in Play Store?",
				((TextView) dialog.findViewById(R.id.dialog_clear_txt_message)).getText().toString());
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		tap(home, R.id.homestatic_app_layout_1);
		tapInDialog(R.id.dialog_clear_btn_yes);
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + pakage, store.getDataString());
	}

	@Test
	public void adsPolicyShowsTheBundledPageAndBackLeavesIt() throws Exception {
		HomeActivity home = launch();
		// The footer label and the privacy icon must both open the policy screen, which loads the
		// bundled policy.html.
		tap(home, R.id.homestatic_lbl_footer);
		AdsPolicyActivity policy = next(home, AdsPolicyActivity.class);
		assertEquals("file:///android_asset/Policy/policy.html", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
		policy.onBackPressed();
		assertTrue(policy.isFinishing());
	}

	@Test
	public void privacyPolicyOpensThePolicyScreen() throws Exception {
		HomeActivity home = launch();
		tap(home, R.id.img_privacy_policy);
		next(home, AdsPolicyActivity.class);
	}

	@Test
	public void rateOpensThisAppsStorePage() throws Exception {
		HomeActivity home = launch();
		tap(home, R.id.rate);
		// Without checkActivities, Robolectric starts any intent unresolved, so the market uri is
		// recorded.
		assertEquals("market://details?id=" + OWN, shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
		HomeActivity home = launch();
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(JVRHelper.rate_url + OWN));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// With checkActivities(true), an intent that nothing resolves throws
		// ActivityNotFoundException; only the web url gets a handler here, so RateApp's catch must
		// start rate_url plus the package.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(home.getApplication()).checkActivities(true);
		tap(home, R.id.rate);
		assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
	}

	@Test
	public void maleShowsSixCategoriesAndFemaleEight() throws Exception {
		HomeActivity home = launch();
		tap(home, R.id.start);
		tapInDialog(R.id.gender_male);
		// Male must set malefemal, keep lin_gone hidden and still give img6 a background; female
		// must show lin_gone with img7 and img8.
		assertEquals("male", JVRHelper.malefemal);
		CategoryListActivity male = next(home, CategoryListActivity.class);
		assertFalse(shown(male, R.id.lin_gone));
		assertNotNull(male.findViewById(R.id.img6).getBackground());

		tap(home, R.id.start);
		tapInDialog(R.id.gender_female);
		CategoryListActivity female = next(home, CategoryListActivity.class);
		assertTrue(shown(female, R.id.lin_gone));
		for (int id : new int[] {R.id.img7, R.id.img8}) {
			assertTrue(shown(female, id));
			assertNotNull(female.findViewById(id).getBackground());
		}
	}

	@Test
	public void backOnHomeOpensTheExitScreenWhoseYesEndsAndNoReturnsHome() throws Exception {
		HomeActivity home = launch();
		// Back must finish home and open the exit screen; no must finish it and start home, whose
		// own back reopens the exit screen, where yes must finish without starting anything.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		ExitListActivity exit = next(home, ExitListActivity.class);
		tap(exit, R.id.exit_no);
		assertTrue(exit.isFinishing());
		next(exit, HomeActivity.class).onBackPressed();
		ExitListActivity again = next(HomeActivity.home_activity, ExitListActivity.class);
		tap(again, R.id.exit_yes);
		assertTrue(again.isFinishing());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}
}
