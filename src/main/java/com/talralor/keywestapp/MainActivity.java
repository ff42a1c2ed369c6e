/*
 * Runs the app's tabbed main screen. Each of the five tabs swaps a freshly built fragment into
 * realTabContent, and a location helper, connected between onStart and onStop, supplies
 * coordinates and distances. On first creation, once views are bound, it shows the registration
 * dialog if the stored flag is unset. It also opens a result screen when the launch intent carries
 * place JSON; intents arriving through onNewIntent take the same path. Opening such a result posts
 * a view action to the server on a background thread.
 */
package com.talralor.keywestapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talralor.keywestapp.activity.BaseActivity;
import com.talralor.keywestapp.fragment.CalendarFragment_;
import com.talralor.keywestapp.fragment.FavsFragment_;
import com.talralor.keywestapp.fragment.HomeFragment_;
import com.talralor.keywestapp.fragment.RegisterFragment_;
import com.talralor.keywestapp.fragment.ResultFragment_;
import com.talralor.keywestapp.fragment.SearchFragment_;
import com.talralor.keywestapp.fragment.SettingsFragment_;
import com.talralor.keywestapp.location.LocationManager;
import com.talralor.keywestapp.view.ResultsListView;
import com.crashlytics.android.Crashlytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import io.fabric.sdk.android.Fabric;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

@EActivity (R.layout.activity_main)
public class MainActivity extends BaseActivity implements
		TabHost.OnTabChangeListener,
		ResultsListView.GrabLocationInterface {

	// Keys for tabs
	private static final String TAG_HOME = "home";
	private static final String TAG_FAVOURITES = "favourites";
	private static final String TAG_CALENDAR = "calendar";
	private static final String TAG_SEARCH = "search";
	private static final String TAG_ABOUT = "about";

	// AndroidAnnotations
	@ViewById(R.id.tabHost) protected TabHost mTabhost;

	// Built in onCreate, connected in onStart and disconnected in onStop.
	private LocationManager mLocationManager;

	// Set when recreated from saved state, whose launch intent was handled the first time.
	private boolean mIsRecreated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system recreated the activity, so afterViews must not replay
		// the launch intent.
		mIsRecreated = savedInstanceState != null;

		// Initialize ImageLoader & Crashlytics
		ImageLoaderConfiguration conf = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(conf);
		Fabric.with(this, new Crashlytics());

		mLocationManager = new LocationManager(this);
	}

	// Rest of init goes here
	@AfterViews protected void afterViews() {
		// Hide action bar
		if (getActionBar() != null) getActionBar().hide();

		// Setup tabbar
		setupTabs();

		// Select first tab
		mTabhost.setCurrentTab(0);
		// Tab 0 is already current once the tabs are added, and the listener is attached only
		// afterwards, so setCurrentTab(0) alone would not load the home fragment; this direct call
		// does.
		onTabChanged(TAG_HOME);

		showRegisterFragmentIfNeeded();
		// A recreated activity skips the intent, since handling it again would add another result
		// fragment and post another view action.
		if (!mIsRecreated) onLaunchedFromBeacon(getIntent());
	}

	@Override
	public void onStart() {
		super.onStart();
		mLocationManager.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		mLocationManager.disconnect();
	}

	// Handles case when Back button is pressed on Register screen
	@Override
	public void onBackPressed() {
		Fragment f = getFragmentManager().findFragmentByTag(REGISTER_FRAGMENT_TAG);
		// While the registration dialog is present, Back closes the whole activity instead of only
		// the dialog, so the tabs are never reached behind it.
		if (f != null) { // if Register Fragment dialog is open
			this.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is not called, so only the intent argument is read here, never getIntent().
		onLaunchedFromBeacon(intent);
	}

	// Creates tabHost and fills it with tabs
	private void setupTabs() {
		mTabhost.setup();

		addTab(TAG_HOME, R.string.tabbar_home, R.drawable.tab_home);
		addTab(TAG_FAVOURITES, R.string.tabbar_favourites, R.drawable.tab_favourites);
		addTab(TAG_CALENDAR, R.string.tabbar_calendar, R.drawable.tab_calendar);
		addTab(TAG_SEARCH, R.string.tabbar_search, R.drawable.tab_search);
		addTab(TAG_ABOUT, R.string.tabbar_about, R.drawable.tab_about);

		// setting handler for tab changed
		mTabhost.setOnTabChangedListener(this);
	}

	// add tab button to tabHost
	private void addTab(String tag, int textId, int imageSrcId) {
		if( mTabhost != null ) {
			TabHost.TabSpec spec = mTabhost.newTabSpec(tag);
			spec.setIndicator(tabIndicatorView(tag, textId, imageSrcId));
			// Every tab points at the same placeholder view; the visible content is swapped into
			// realTabContent by onTabChanged, not by the TabHost.
			spec.setContent(R.id.faketab);
			mTabhost.addTab(spec);
		}
	}

	// create our own custom tab button
	View tabIndicatorView(String tag, int textId, int imageSrcId) {
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.tab_layout, null);

		ImageView imageView = (ImageView) v.findViewById(R.id.tab_button_icon);
		if( imageView != null ) {
			imageView.setImageResource(imageSrcId);
		}

		TextView textView = (TextView) v.findViewById(R.id.tab_button_label);
		if( textView != null ) {
			textView.setText(textId);
		}

		return v;
	}

	@Override
	public void onTabChanged(String tabId) {
		Fragment frag = null;
		if (TAG_HOME.equals(tabId)) {
			frag = new HomeFragment_();
		} else if (TAG_FAVOURITES.equals(tabId)) {
			frag = new FavsFragment_();
		} else if (TAG_CALENDAR.equals(tabId)) {
			frag = new CalendarFragment_();
		} else if (TAG_SEARCH.equals(tabId)) {
			frag = new SearchFragment_();
		} else if (TAG_ABOUT.equals(tabId)) {
			frag = new SettingsFragment_();
		}
		// An unknown tag leaves frag null and the screen unchanged.
		if (frag != null) {
			// Popping the whole back stack first drops result fragments pushed by
			// onLaunchedFromBeacon, so Back after a tab switch does not return to an earlier
			// detail screen.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getFragmentManager().beginTransaction().replace(R.id.realTabContent, frag).commit();
		}
	}

	// Sets tab bar visibility
	public void hideTabs() {
		// While paused these calls change nothing; they are not stored for onResume like the
		// loading state in BaseActivity.
		if (mIsActive) mTabhost.setVisibility(View.GONE);
	}

	public void showTabs() {
		if (mIsActive) mTabhost.setVisibility(View.VISIBLE);
	}

	// Returns last known location
	public float getLastLatitude() {
		Location l = mLocationManager.getLastLocation();
		// With no known location the result is 0.
		if (l != null) {
			return (float)l.getLatitude();
		} else {
			return 0;
		}
	}

	public float getLastLongitude() {
		Location l = mLocationManager.getLastLocation();
		if (l != null) {
			return (float)l.getLongitude();
		} else {
			return 0;
		}
	}

	// Shows Register fragment if needed
	private void showRegisterFragmentIfNeeded() {
		// A missing key reads as false, so the dialog appears on every start until true is saved
		// under this key.
		boolean registrationDone = getBoolPreference(PREFERENCE_REGISTRATION_DONE);
		if (!registrationDone) {
			RegisterFragment_ fr = new RegisterFragment_();
			fr.show(getFragmentManager(), REGISTER_FRAGMENT_TAG);
		}
	}

	@Override
	public float getDistanceTo(float lat, float lon) {
		return mLocationManager.getDistanceToPoint(lat, lon);
	}

	private void onLaunchedFromBeacon(Intent intent) {
		// Intents without place_descr_json, including a normal launch, are ignored. A missing
		// special_id becomes -1 and is still passed on and posted.
		if (intent.hasExtra("place_descr_json")) {
			int specialId = intent.getIntExtra("special_id", -1);

			Bundle b = new Bundle();
			b.putString("place_descr_json", intent.getStringExtra("place_descr_json"));
			b.putInt("special_id", specialId);
			ResultFragment_ f = new ResultFragment_();
			f.setArguments(b);
			// Kept on the back stack so Back returns to the tab fragment underneath; a later tab
			// change pops it.
			getFragmentManager().beginTransaction().replace(R.id.realTabContent, f)
					.addToBackStack(null).commit();

			sendUserAction(specialId);
		}
	}

	// Runs off the main thread because execute() blocks. Any network or JSON failure is printed
	// and dropped; nothing is retried or shown to the user.
	@Background void sendUserAction(int dealId) {
		try {
			// Gather information
			String uuid = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			int id = getIntPreference(PREFERENCE_DEVICE_ID, 0);

			// Make a JSON object to post
			JSONObject json = new JSONObject();
			json.put("item_type", "deal");
			json.put("source", "notification");
			json.put("item_id", String.valueOf(dealId));
			RequestBody requestBody = RequestBody.create(MediaType.parse("json"), json.toString());

			// Send a request to open this deal
			Request request = new Request.Builder()
					.url("https://app-server.example/api/v2/useractions/" + id + "/view/?uuid=" + uuid)
					.addHeader("Content-Type", "application/json")
					.addHeader("Accept", "application/json")
					.post(requestBody)
					.build();
			// Only the body is closed; the response status and content are not read.
			new OkHttpClient().newCall(request).execute().body().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
