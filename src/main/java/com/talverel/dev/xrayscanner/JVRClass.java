package com.talverel.dev.xrayscanner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Static helpers for the home screen: the network check before the promoted apps are fetched, and
 * the store page of this app for rating it.
 */
public class JVRClass {

	/**
	 * True when the active network is connected.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Opens this app's page in the Play Store app, or JVRHelper.rate_url for it when no activity
	 * handles the market: scheme.
	 */
	public static void RateApp(Activity activity) {
		String pakageName = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pakageName)));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(JVRHelper.rate_url + pakageName)));
		}
	}
}
