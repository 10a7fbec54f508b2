/*
 * Runs the app's home screen, where three buttons lead to a gender choice and then the category
 * list, to the folder screen, or to the rate action, with a banner ad and a preloaded interstitial
 * ad. Below the buttons sits a row of two promoted apps, fetched from two JSON endpoints one after
 * the other. The left task downloads and filters its list in the background and posts message 0 to
 * data_handler. On the UI thread, the handler picks a random entry for the left card and only then
 * starts the right task, whose message 1 fills the right card. Tapping a card asks for
 * confirmation before opening that app's store page, and pressing back opens the exit list and
 * closes this screen.
 */
package com.talverel.dev.xrayscanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.talverel.dev.xrayscanner.exit.AdsPolicyActivity;
import com.talverel.dev.xrayscanner.exit.ExitListActivity;
import com.talverel.dev.xrayscanner.exit.HomeStaticLeftClass;
import com.talverel.dev.xrayscanner.exit.HomeStaticRightClass;
import com.talverel.dev.xrayscanner.exit.RestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends Activity {
	RelativeLayout rel_home_static_main,rel_home_static_left,rel_home_static_right;
	ImageView img_home_static_left,img_home_static_right,img_privacy_policy;
	TextView txt_home_static_left,txt_home_static_right,txt_ads_footer;

	Dialog ad_conform_dialog;
	Button btn_ad_yes,btn_ad_no;
	TextView txt_ad_header,txt_ad_message;
	String ad_header,ad_message;

	/**
	 * Set to the current instance in each onCreate.
	 */
	public static Activity home_activity;

	/**
	 * Loaded from assets in onCreate before setupBottomView runs, because setupBottomView reads
	 * font_type and it would otherwise still be null there.
	 */
	public static Typeface roboto_font_type,font_type;

	GetHomeStaticLeftTask get_home_static_left_task;
	GetHomeStaticRightTask get_home_static_right_task;

	/**
	 * Each list is filled by its background task and read by data_handler on the UI thread. Each
	 * task clears its own list before refilling it.
	 */
	ArrayList<HomeStaticLeftClass> array_home_static_left = new ArrayList<HomeStaticLeftClass>();
	ArrayList<HomeStaticRightClass> array_home_static_right = new ArrayList<HomeStaticRightClass>();

	HomeStaticLeftClass home_static_left_data;
	HomeStaticRightClass home_static_right_data;

	AdView admob_banner_view;
	InterstitialAd admob_interstitial;
	AdRequest banner_adRequest,interstial_adRequest;

	/**
	 * Shared by both tasks and set on the UI thread in each onPreExecute, so it is ready before
	 * doInBackground compares every fetched package_name against it.
	 */
	String app_pakage_name;

	protected ImageLoader image_loader = ImageLoader.getInstance();
	DisplayImageOptions image_loader_options;

	/**
	 * These stay null until data_handler picks an entry. The card click listeners read them, but a
	 * card only becomes clickable once it has been made visible after they are set.
	 */
	String static_left_app_name,static_left_app_pakage;
	String static_left_app_icon_url,static_right_app_name,static_right_app_pakage;
	String static_right_app_icon_url;

	Animation push_animation;
	ImageView start,folder,rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		home_activity = this;
		roboto_font_type = Typeface.createFromAsset(getAssets(), JVRHelper.roboto_font_path);
		font_type = Typeface.createFromAsset(getAssets(), JVRHelper.font_path);

		// LoadAd looks up the banner view in the layout, so it has to run after setContentView.
		LoadAd();

		// The loader must be initialised before data_handler calls displayImage for the promo
		// icons.
		image_loader.init(ImageLoaderConfiguration.createDefault(this));

		image_loader_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.exit_sample_loading)
				.showImageForEmptyUri(R.drawable.exit_sample_loading)
				.showImageOnFail(R.drawable.exit_sample_loading)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		// Hides the promo row, so nothing shows there until a download succeeds.
		setupBottomView();

		// The right task is started only from data_handler's case 0, so when offline neither
		// request runs and the whole row stays hidden.
		if(JVRClass.isOnline(HomeActivity.this)){
			get_home_static_left_task = new GetHomeStaticLeftTask();
			get_home_static_left_task.execute();
		}

		start = (ImageView) findViewById(R.id.start);
		folder = (ImageView) findViewById(R.id.folder);
		rate = (ImageView) findViewById(R.id.rate);

		push_animation = AnimationUtils.loadAnimation(this, R.anim.viewpush);
		
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(push_animation);
				SelectGenderDialog();
			}
		});

		folder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(push_animation);
				FolderScreen();
			}
		});
		
		rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(push_animation);
				JVRClass.RateApp(HomeActivity.this);
			}
		});

		img_privacy_policy = (ImageView) findViewById(R.id.img_privacy_policy);
		img_privacy_policy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrivacyPolicyScreen();
			}
		});

	}
	protected void PrivacyPolicyScreen() {
		Intent intent = new Intent(HomeActivity.this, AdsPolicyActivity.class);
		startActivity(intent);
	}

	/**
	 * Each choice writes "male" or "female" into the static JVRHelper.malefemal before opening the
	 * category list, then dismisses the dialog. Any exception while building the dialog is caught
	 * and its text discarded, so the tap then has no visible effect.
	 */
	private void SelectGenderDialog() {
		try {
			final Dialog dialog = new Dialog(HomeActivity.this,R.style.TransparentBackground);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_gender_selection);
			ImageView male = (ImageView) dialog.findViewById(R.id.gender_male);
			ImageView female = (ImageView) dialog.findViewById(R.id.gender_female);
			male.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(push_animation);
					JVRHelper.malefemal = "male";
					CategoryListScreen();
					dialog.dismiss();
				}
			});
			female.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.startAnimation(push_animation);
					JVRHelper.malefemal = "female";
					CategoryListScreen();
					dialog.dismiss();
				}
			});

			dialog.show();
		} catch (Exception e) {
			e.toString();
		}
	}

	protected void CategoryListScreen() {
		Intent intent = new Intent(HomeActivity.this, CategoryListActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	protected void FolderScreen() {
		Intent intent = new Intent(HomeActivity.this, FolderActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Loads the banner from the layout and starts loading an interstitial with a unit id from
	 * JVRHelper. The listener callbacks take no action of their own, and nothing in this class
	 * calls show on the interstitial.
	 */
	private void LoadAd() {

		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
		admob_banner_view.loadAd(banner_adRequest);
		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(JVRHelper.admob_interstial_ad_unit);

		admob_interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {

			}
			public void onAdFailedToLoad(int errorCode) {

			}
			public void onAdClosed() {
				super.onAdClosed();
			}
		});
		AdRequest interstial_adRequest = new AdRequest.Builder().build();
		admob_interstitial.loadAd(interstial_adRequest);

	}

	/**
	 * Binds the promo row views, hides the whole row and both cards until data_handler fills them,
	 * and starts a pulsing animation on each icon.
	 */
	private void setupBottomView() {

		rel_home_static_main = (RelativeLayout) findViewById(R.id.home_static_layout);
		rel_home_static_left = (RelativeLayout) findViewById(R.id.homestatic_app_layout_1);
		img_home_static_left = (ImageView) findViewById(R.id.homestatic_img_icon_1);
		txt_home_static_left = (TextView) findViewById(R.id.homestatic_txt_app_name_1);

		rel_home_static_right = (RelativeLayout) findViewById(R.id.homestatic_app_layout_2);
		img_home_static_right = (ImageView) findViewById(R.id.homestatic_img_icon_2);
		txt_home_static_right = (TextView) findViewById(R.id.homestatic_txt_app_name_2);

		txt_ads_footer = (TextView) findViewById(R.id.homestatic_lbl_footer);
		txt_ads_footer.setTypeface(HomeActivity.font_type);

		txt_home_static_left.setTypeface(HomeActivity.font_type);
		txt_home_static_right.setTypeface(HomeActivity.font_type);

		rel_home_static_main.setVisibility(View.GONE);
		rel_home_static_left.setVisibility(View.GONE);
		rel_home_static_right.setVisibility(View.GONE);

		// Scales the icon from 100% to 90% around its centre. With 600 ms per pass, reverse mode
		// and infinite repeats, the icon shrinks and grows back every 1200 ms.
		Animation anim_image_left = new ScaleAnimation(1.00f, 0.90f, 1.00f, 0.90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		img_home_static_left.startAnimation(anim_image_left);
		anim_image_left.setDuration(600);
		anim_image_left.setInterpolator(new LinearInterpolator());
		anim_image_left.setRepeatCount(Animation.INFINITE);
		anim_image_left.setRepeatMode(Animation.REVERSE);

		Animation anim_image_right = new ScaleAnimation(1.00f, 0.90f, 1.00f, 0.90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		img_home_static_right.startAnimation(anim_image_right);

		anim_image_right.setDuration(600);
		anim_image_right.setInterpolator(new LinearInterpolator());
		anim_image_right.setRepeatCount(Animation.INFINITE);
		anim_image_right.setRepeatMode(Animation.REVERSE);

		// The name and package are trimmed again here, and they are non-null because this card
		// only turns visible after data_handler has set them.
		rel_home_static_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String app_name = static_left_app_name.trim();
				String app_pakage = static_left_app_pakage.trim();
				GotoAppStoreDialog(app_name,app_pakage);
			}
		});
		rel_home_static_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String app_name = static_right_app_name.trim();
				String app_pakage = static_right_app_pakage.trim();
				GotoAppStoreDialog(app_name,app_pakage);
			}
		});

		txt_ads_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, AdsPolicyActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

	}

	/**
	 * Each call builds a new dialog and stores it in ad_conform_dialog, which both button
	 * listeners dismiss through.
	 */
	public void  GotoAppStoreDialog(final String appName,final String pakageName) {

		ad_conform_dialog = new Dialog(this,R.style.TransparentBackground);
		ad_conform_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ad_conform_dialog.setContentView(R.layout.dialog_conform_playstore);

		btn_ad_yes = (Button) ad_conform_dialog.findViewById(R.id.dialog_clear_btn_yes);
		btn_ad_no = (Button) ad_conform_dialog.findViewById(R.id.dialog_clear_btn_no);
		txt_ad_header = (TextView) ad_conform_dialog.findViewById(R.id.dialog_clear_txt_header);
		txt_ad_message = (TextView) ad_conform_dialog.findViewById(R.id.dialog_clear_txt_message);

		Typeface roboto_font = Typeface.createFromAsset(getAssets(), JVRHelper.roboto_font_path);

		btn_ad_yes.setTypeface(roboto_font);
		btn_ad_no.setTypeface(roboto_font);
		txt_ad_header.setTypeface(roboto_font);
		txt_ad_message.setTypeface(roboto_font);

		ad_header = appName;
		// For appName "Foo" the message reads "Are you sure you want to open Foo in Play Store?".
		ad_message = "Are you sure you want to open "+appName+" in Play Store?";

		txt_ad_header.setText(ad_header);
		txt_ad_message.setText(ad_message);

		btn_ad_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tries the market: scheme first. If no installed activity handles it,
				// ActivityNotFoundException leads to the web store URL for the same package, and
				// the dialog is dismissed on either path.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+pakageName)));

					ad_conform_dialog.dismiss();
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+pakageName)));
					ad_conform_dialog.dismiss();
				}
			}

		});

		btn_ad_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad_conform_dialog.dismiss();
			}
		});
		ad_conform_dialog.show();
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread and may touch views posted from the background tasks. Only codes 0 and 1 have cases,
	 * so a 99 changes nothing.
	 */
	private Handler data_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:

				if(array_home_static_left.size() > 0){
					rel_home_static_main.setVisibility(View.VISIBLE);

					int min=0;
					int max=array_home_static_left.size()-1;
					Random random = new Random();
					// nextInt(max-min+1)+min reduces to nextInt(size). For example, three entries
					// give max 2 and an index from 0 to 2.
					int random_no = random.nextInt(max-min+1)+min;
					Log.e("Left Random No ::", String.valueOf(random_no));
					static_left_app_name = array_home_static_left.get(random_no).app_name.trim();
					static_left_app_pakage = array_home_static_left.get(random_no).app_pakage_name.trim();
					static_left_app_icon_url = array_home_static_left.get(random_no).app_icon_url.trim();
					txt_home_static_left.setText(static_left_app_name);
					// An entry with an empty icon URL still sets the name text but keeps this card
					// hidden, while the outer row may already be visible.
					if(static_left_app_icon_url.length() > 0){
						rel_home_static_left.setVisibility(View.VISIBLE);
						image_loader.displayImage(static_left_app_icon_url, img_home_static_left,image_loader_options);
					}else{
						rel_home_static_left.setVisibility(View.GONE);
					}
				}else{
					rel_home_static_left.setVisibility(View.GONE);
				}

				// Starting the right task only here makes the two requests run one after the
				// other, never at the same time.
				if(JVRClass.isOnline(HomeActivity.this)){
					get_home_static_right_task = new GetHomeStaticRightTask();
					get_home_static_right_task.execute();
				}

				break;

			// Mirrors case 0 for the right card and ends the chain, because it starts no further
			// task.
			case 1:

				if(array_home_static_right.size() > 0){
					rel_home_static_main.setVisibility(View.VISIBLE);

					int min=0;
					int max=array_home_static_right.size()-1;
					Random random = new Random();
					int random_no = random.nextInt(max-min+1)+min;
					Log.e("Right Random No ::", String.valueOf(random_no));
					static_right_app_name = array_home_static_right.get(random_no).app_name.trim();
					static_right_app_pakage = array_home_static_right.get(random_no).app_pakage_name.trim();
					static_right_app_icon_url = array_home_static_right.get(random_no).app_icon_url.trim();
					txt_home_static_right.setText(static_right_app_name);
					if(static_right_app_icon_url.length() > 0){
						rel_home_static_right.setVisibility(View.VISIBLE);
						image_loader.displayImage(static_right_app_icon_url, img_home_static_right,image_loader_options);
					}else{
						rel_home_static_right.setVisibility(View.GONE);
					}
				}else{
					rel_home_static_right.setVisibility(View.GONE);
				}

				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ExitScreen();
	}

	private void ExitScreen() {
		Intent i=new Intent(HomeActivity.this, ExitListActivity.class);
		startActivity(i);
		finish();
		// Uses the slide animations in the opposite direction to the forward screen changes, so
		// leaving looks like going back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Fetches the left promo list and hands control to data_handler with message 0. The right task
	 * is started from there.
	 */
	public class GetHomeStaticLeftTask extends AsyncTask<String,Void,String> {

		@Override
		protected void onPreExecute() {
			app_pakage_name = getApplicationContext().getPackageName().trim();
		}

		@Override
		public String doInBackground(String... param_args) {

			try {
				// The list is cleared and refilled on the background thread, and data_handler
				// reads it only after the message below is posted.
				array_home_static_left.clear();

				RestClient client = new RestClient(JVRHelper.home_static_left_url);
				client.execute(0);
				String response_string = client.getResponse();
				JSONObject json_result_obj = null;
				try {
					json_result_obj = new JSONObject(response_string);
				} catch (Exception e) {
					Log.e("JSON", e.toString());
				}

				// new JSONObject throws on a response that is not a JSON object, leaving null
				// here.
				if (json_result_obj == null) {
					data_handler.sendMessage(data_handler.obtainMessage(99));
					return null;
				}
				// Expects a response of the form {"data":[...]}. optJSONArray gives null when the
				// key is missing or does not hold an array.
				JSONArray json_result_arr = json_result_obj.optJSONArray("data");
				if(json_result_arr == null) {
					data_handler.sendMessage(data_handler.obtainMessage(99));
					return null;
				}

				for (int i = 0; i < json_result_arr.length(); i++) {

					// An element that is not an object yields null, and the exception it then
					// causes is handled by the outer catch.
					JSONObject json_obj = json_result_arr.optJSONObject(i);

					home_static_left_data = new HomeStaticLeftClass();

					// optString returns an empty string for a missing key. A missing package_name
					// therefore never matches the own package, and a missing icon later hides the
					// card.
					String app_name = json_obj.optString("app_name");
					String pakage_name = json_obj.optString("package_name");
					String icon_url = json_obj.optString("app_icon");

					// Leaves out this app itself. If the own package is "a.b" and a fetched entry
					// lists "a.b", that entry is skipped.
					if(!app_pakage_name.equals(pakage_name)){
						home_static_left_data.app_name = app_name;
						home_static_left_data.app_pakage_name = pakage_name;
						home_static_left_data.app_icon_url = icon_url;
						array_home_static_left.add(home_static_left_data);
					}

				}

				// Reached only if the list was read. After a 99 or any exception this message is
				// skipped, so the row stays hidden and the right-hand task never starts.
				data_handler.sendMessage(data_handler.obtainMessage(0));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String resultstr) {

		}
	}

	/**
	 * Same download, parse and filter steps as the left task, using the right URL and list, and it
	 * posts message 1.
	 */
	public class GetHomeStaticRightTask extends AsyncTask<String,Void,String> {

		@Override
		protected void onPreExecute() {
			app_pakage_name = getApplicationContext().getPackageName().trim();
		}

		@Override
		public String doInBackground(String... param_args) {

			try {
				array_home_static_right.clear();

				RestClient client = new RestClient(JVRHelper.home_static_right_url);
				client.execute(0);
				String response_string = client.getResponse();
				JSONObject json_result_obj = null;
				try {
					json_result_obj = new JSONObject(response_string);
				} catch (Exception e) {
					Log.e("JSON", e.toString());
				}

				if (json_result_obj == null) {
					data_handler.sendMessage(data_handler.obtainMessage(99));
					return null;
				}
				JSONArray json_result_arr = json_result_obj.optJSONArray("data");
				if(json_result_arr == null) {
					data_handler.sendMessage(data_handler.obtainMessage(99));
					return null;
				}

				for (int i = 0; i < json_result_arr.length(); i++) {

					JSONObject json_obj = json_result_arr.optJSONObject(i);

					home_static_right_data = new HomeStaticRightClass();

					String app_name = json_obj.optString("app_name");
					String pakage_name = json_obj.optString("package_name");
					String icon_url = json_obj.optString("app_icon");

					if(!app_pakage_name.equals(pakage_name)){

						home_static_right_data.app_name = app_name;
						home_static_right_data.app_pakage_name = pakage_name;
						home_static_right_data.app_icon_url = icon_url;

						array_home_static_right.add(home_static_right_data);
					}
				}

				// Message 1 makes data_handler fill the right card, and nothing further is started
				// after it.
				data_handler.sendMessage(data_handler.obtainMessage(1));

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String resultstr) {

		}
	}
}
