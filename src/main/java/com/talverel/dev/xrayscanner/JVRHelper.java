package com.talverel.dev.xrayscanner;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * Static values shared by every screen in the process, plus the ad unit and server endpoints.
 */
public class JVRHelper extends Application {

	public static String roboto_font_path="Roboto-Regular.ttf";
	public static String font_path = "Aller_Rg.ttf";
	public static String chooseimg;
	public static Bitmap drawbmp;
	// Empty until a gender is chosen, also in a process that Android restarts on a later screen.
	public static String malefemal = "";

	public static String admob_interstial_ad_unit = "ca-app-pub-0000000000000000/0000000000";

	/**
	 * The package name is appended after "id=" to build a store page link.
	 */
	public static String rate_url = "https://play.google.com/store/apps/details?id=";
	public static String more_url = "https://play.google.com/store/apps/developer?id=Sample+Studio";

	public static String home_static_left_url = "http://apps.example/XRayScanner/home_static_left.php";
	public static String home_static_right_url = "http://apps.example/XRayScanner/home_static_right.php";
}
