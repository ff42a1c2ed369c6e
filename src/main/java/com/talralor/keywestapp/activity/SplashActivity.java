package com.talralor.keywestapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talralor.keywestapp.MainActivity_;
import com.talralor.keywestapp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity (R.layout.activity_splash)
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		try {
			getActionBar().hide();
		} catch (NullPointerException ex) {
			// No action bar
		}
		// If an existing task already holds other screens, the splash closes so those screens stay
		// on top.
		if (!isTaskRoot()) {
			finish();
		}
	}
	
	@AfterViews protected void afterViews() {
		goToMainScreenAfterDelay();
	}

	// Opens the main screen 2000 ms after the views are bound, unless the splash has finished
	// meanwhile (closed in onCreate, or closed with Back). The splash then finishes so Back does
	// not return to it.
	@UiThread(delay = 2000) protected void goToMainScreenAfterDelay() {
		if (isFinishing()) return;
		Intent intent = new Intent(this, MainActivity_.class);
		startActivity(intent);
		finish();
	}
}
