/*
 * Displays a bundled HTML policy page from the app's assets in a WebView, with no title bar and
 * with zoom controls. The WebViewClient keeps link navigation inside the view, and wide viewport
 * with overview mode fits the page to the screen width. Back simply finishes the screen with a
 * slide transition.
 */
package com.talverel.dev.xrayscanner.exit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talverel.dev.xrayscanner.R;

public class AdsPolicyActivity extends Activity {
	private final static String ENROLLMENT_URL = "file:///android_asset/Policy/policy.html";
	protected WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_policy_ads);
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		refreshWebView(webView);
	}

	/**
	 * Each call reloads the same asset page from the start.
	 */
	public void refreshWebView(View v){
		webView.loadUrl(ENROLLMENT_URL);
	}

	@Override
	public void onBackPressed() {
		BackScreen();
	}

	public void BackScreen() {
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}
}
