/*
 * Launches from the launcher entry with apps.tsv loaded, waits until the right slot has a name,
 * and prints every visible view with its id and text. It then checks the home buttons, the banner
 * AdView, the shared font on the slot names, and that both names are fields of apps.tsv.
 */
package com.talverel.dev.xrayscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The start: launches the app from its launcher entry with the promotion stand-in serving
 * stubs/data/promo/apps.tsv, and prints what the home screen shows.
 */
public class LaunchTest extends AppFlow {

	@Test
	public void launcherOpensTheHomeScreenWithItsButtonsFontsAndPromotedApps() throws Exception {
		File apps = new File("stubs/data/promo/apps.tsv");
		promo.load(apps);
		HomeActivity home = launch();
		TextView left = home.findViewById(R.id.homestatic_txt_app_name_1);
		TextView right = home.findViewById(R.id.homestatic_txt_app_name_2);
		// Only the right slot is awaited, the same condition HomeTest uses before reading both
		// names.
		waitFor(() -> right.getText().length() > 0);

		System.out.println("Home screen of " + home.getString(R.string.app_name) + ":");
		print(home.findViewById(android.R.id.content), "  ");

		for (int id : new int[] {R.id.start, R.id.folder, R.id.rate, R.id.img_privacy_policy, R.id.home_static_layout}) {
			assertTrue(shown(home, id));
		}
		assertTrue(home.findViewById(R.id.banner_ad) instanceof AdView);
		assertNotNull(HomeActivity.font_type);
		assertEquals(HomeActivity.font_type, left.getTypeface());
		String listed = new String(Files.readAllBytes(apps.toPath()));
		// Tabs on both sides make the name match a whole middle field, not part of a longer one.
		assertTrue(listed.contains("\t" + left.getText() + "\t"));
		assertTrue(listed.contains("\t" + right.getText() + "\t"));
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id (NO_ID is -1) print without a resource name.
		String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
