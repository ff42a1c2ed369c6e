/*
 * Shared base for the app's activities: it tracks whether the activity is resumed and shows every
 * dialog and overlay through the FragmentManager under fixed tags, several of which reuse an
 * instance already found by tag. Requests made while paused are dropped, except the loading
 * indicator and the special screen, which are stored and replayed in onResume. It also wraps the
 * app's private SharedPreferences file for boolean, long and int values. It handles Google Play
 * Services connection errors, with a flag keeping to one resolution or error dialog at a time.
 */
package com.talralor.keywestapp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.talralor.keywestapp.R;
import com.talralor.keywestapp.fragment.BannerFragment;
import com.talralor.keywestapp.fragment.BannerFragment_;
import com.talralor.keywestapp.fragment.LoadingFragment;
import com.talralor.keywestapp.fragment.MapFragment;
import com.talralor.keywestapp.fragment.MapFragment_;
import com.talralor.keywestapp.fragment.OneButtonDialog;
import com.talralor.keywestapp.fragment.SpecialFragment_;
import com.talralor.keywestapp.fragment.TurnOffNotificationsDialog;
import com.talralor.keywestapp.fragment.TurnOffNotificationsDialog_;
import com.talralor.keywestapp.fragment.TwoButtonDialog;
import com.talralor.keywestapp.fragment.WebviewFragment;
import com.talralor.keywestapp.fragment.WebviewFragment_;
import com.talralor.keywestapp.fragment.YoutubeFragment;
import com.talralor.keywestapp.fragment.YoutubeFragment_;
import com.talralor.keywestapp.location.LocationManager;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.PlaceSpecial;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";

    /**
     * Every preference helper reads and writes this one file, so a key must keep one value type;
     * reading it as another type throws ClassCastException.
     */
    public static final String KEYWEST_PREF_NAME = "keywest_prefs";
    public static final String PREFERENCE_REGISTRATION_DONE = "registration_done";
    public static final String PREFERENCE_DEVICE_ID = "device_id";
    public static final String PREFERENCE_NOTIFICATION_TURN_ON_TIME = "notifications_turn_on_time";
    public static final String PREFERENCE_SAVE_PREFS_DONE = "save_prefs_done";
    public static final String PREFERENCE_NOTIFICATIONS_ENABLED = "notifications_enabled";

    /**
     * MainActivity looks up REGISTER_FRAGMENT_TAG to change Back behaviour, so it must match the
     * tag passed to show().
     */
    protected static final String REGISTER_FRAGMENT_TAG = "registerFragment";
    protected static final String DATEPICKER_FRAGMENT_TAG = "datepicFragment";
    protected static final String TURN_OFF_NOTIFICATIONS_FRAGMENT_TAG = "turnOffNotificationsFragment";
    private static final String BANNER_FRAGMENT_TAG = "bannerFragment";
    private static final String SPECIAL_FRAGMENT_TAG = "specialFragment";
    private static final String MAP_FRAGMENT_TAG = "mapFragment";
    private static final String LOADING_FRAGMENT_TAG = "loadingFragment";
    private static final String OFFLINE_DIALOG_TAG = "offlineDialog";
    private static final String ONE_BUTTON_DIALOG_TAG = "oneButtonDialog";
    private static final String TWO_BUTTON_DIALOG_TAG = "twoButtonDialog";
    private static final String WEBVIEW_FRAGMENT_TAG = "webviewFragment";
    private static final String YOUTUBE_FRAGMENT_TAG = "youtubeFragment";

    /**
     * True only between onResume and onPause. The show methods check it because committing a
     * fragment transaction after state is saved can throw.
     */
    protected boolean mIsActive;

    // Pending loading state, applied when the activity resumes
    protected boolean mShouldShowLoading;
    /**
     * At most one of the two pending flags is set: showProgress and hideProgress each clear the
     * other while paused, so the last call made while paused wins.
     */
    protected boolean mShouldHideLoading;
    /**
     * Set while a special request is waiting for resume. The four fields under "For showing special" hold its arguments.
     */
    protected boolean mShouldShowSpecial;
    /**
     * Text resource for the deferred loading dialog, read only when mShouldShowLoading is set.
     */
    protected int mLoadingResId;

    // For showing special
    protected Place mPlaceForSpecial;
    protected List<PlaceSpecial> mSpecials;
    protected int mSortOrderForSpecial;
    protected int mSpecialId;

    // Handling situation when google play services encounter an issue
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    private static final String DIALOG_ERROR = "dialog_error";
    private boolean mResolvingError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mIsActive stays false until onResume, so show calls made during creation take the paused
        // branch.
        mIsActive = false;
        mShouldHideLoading = false;
        mShouldHideLoading = false;
        mShouldShowSpecial = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set first so the replayed calls below take their active branch and clear their own
        // pending flags.
        mIsActive = true;

        // Check if any fragments were saved to be shown now
        if (mShouldHideLoading) {
            hideProgress();
        } else if (mShouldShowLoading) {
            showProgress(mLoadingResId);
        }
        if (mShouldShowSpecial) {
            // The stored arguments are passed back; showSpecialFragment clears mShouldShowSpecial
            // but keeps the stored references.
            showSpecialFragment(mPlaceForSpecial, mSpecials, mSortOrderForSpecial, mSpecialId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onResume, loading and special requests are stored and the rest
        // are dropped.
        mIsActive = false;
    }

    @UiThread
    public void showProgress(int resId) {
        if (mIsActive) {
            // A loading dialog already under the tag is dismissed first, so repeated calls replace
            // it instead of stacking copies.
            Fragment existing = getFragmentManager().findFragmentByTag(LOADING_FRAGMENT_TAG);
            if (existing instanceof LoadingFragment) {
                ((LoadingFragment) existing).dismiss(); // hide existing
            }
            Bundle b = new Bundle();
            b.putInt("res", resId);
            LoadingFragment f = new LoadingFragment();
            f.setArguments(b);
            f.show(getFragmentManager(), LOADING_FRAGMENT_TAG);
            // Makes the show take effect now, so a hideProgress right after finds the fragment by
            // its tag.
            getFragmentManager().executePendingTransactions();
            mShouldShowLoading = false;
        } else {
            mShouldShowLoading = true;
            mShouldHideLoading = false;
            // Example: showProgress(id) while paused stores id here; onResume then calls
            // showProgress(id) with the activity active.
            mLoadingResId = resId;
        }
    }

    @UiThread
    public void hideProgress() {
        if (mIsActive) {
            Fragment f = getFragmentManager().findFragmentByTag(LOADING_FRAGMENT_TAG);
            if (f != null && f instanceof LoadingFragment) {
                ((LoadingFragment) f).dismiss();
            }
            // With no loading dialog present, this branch only clears the pending flag.
            mShouldHideLoading = false;
        } else {
            mShouldShowLoading = false;
            mShouldHideLoading = true;
        }
    }

    @UiThread
    public void showMapFragment(float lat, float lon) {
        // Dropped while paused, unlike the loading and special requests.
        if (mIsActive) {
            Fragment f = getFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
            Bundle b = new Bundle();
            b.putFloat("lat", lat);
            b.putFloat("lon", lon);
            if (f != null && f instanceof MapFragment) {
                f.setArguments(b);
                // An added dialog is showing already; show() would add it twice.
                if (!f.isAdded()) ((MapFragment) f).show(getFragmentManager(), MAP_FRAGMENT_TAG);
            } else {
                MapFragment_ fr = new MapFragment_();
                fr.setArguments(b);
                fr.show(getFragmentManager(), MAP_FRAGMENT_TAG);
            }
        }
    }

    @UiThread
    public void showTwoButtonDialog(int title, String message, int btn1, int btn2, DialogInterface.OnClickListener onClickListener) {
        // Builds a new dialog on every call, even with one already shown under the same tag. Title
        // and button labels are string resource ids, the message is a ready string, and the
        // listener is set on the instance, not in the Bundle.
        if (mIsActive) {
            Bundle b = new Bundle();
            b.putInt("title", title);
            b.putString("message", message);
            b.putInt("yes", btn1);
            b.putInt("no", btn2);
            TwoButtonDialog dlg = new TwoButtonDialog();
            dlg.setArguments(b);
            dlg.setOnClickListener(onClickListener);
            dlg.show(getFragmentManager(), TWO_BUTTON_DIALOG_TAG);
        }
    }

    @UiThread
    public void showOneButtonDialog(int title, String message, int btn, DialogInterface.OnClickListener onClickListener) {
        // Same argument keys as the two-button dialog without "no"; a new instance each call.
        if (mIsActive) {
            Bundle b = new Bundle();
            b.putInt("title", title);
            b.putString("message", message);
            b.putInt("yes", btn);
            OneButtonDialog dlg = new OneButtonDialog();
            dlg.setArguments(b);
            dlg.setOnClickListener(onClickListener);
            dlg.show(getFragmentManager(), ONE_BUTTON_DIALOG_TAG);
        }
    }

    @UiThread
    public void showOfflineDialog(DialogInterface.OnClickListener onClickListener) {
        // A one-button dialog with fixed texts under its own tag, kept apart from other one-button
        // dialogs.
        if (mIsActive) {
            Bundle b = new Bundle();
            b.putInt("title", R.string.connectionLost);
            b.putString("message", getString(R.string.cannotConnectToInternet));
            b.putInt("yes", android.R.string.ok);
            OneButtonDialog dlg = new OneButtonDialog();
            dlg.setArguments(b);
            dlg.setOnClickListener(onClickListener);
            dlg.show(getFragmentManager(), OFFLINE_DIALOG_TAG);
        }
    }

    @UiThread
    public void showWebviewFragment(String url) {
        if (mIsActive) {
            Fragment f = getFragmentManager().findFragmentByTag(WEBVIEW_FRAGMENT_TAG);
            Bundle b = new Bundle();
            b.putString(WebviewFragment.KEY_URL, url);
            // Only a generated WebviewFragment_ is reused; if the tag holds anything else, a new
            // one is shown under the same tag.
            if (f != null && f instanceof WebviewFragment_) {
                f.setArguments(b);
                // An added dialog is showing already; show() would add it twice.
                if (!f.isAdded()) ((WebviewFragment_) f).show(getFragmentManager(), WEBVIEW_FRAGMENT_TAG);
            } else {
                WebviewFragment_ fr = new WebviewFragment_();
                fr.setArguments(b);
                fr.show(getFragmentManager(), WEBVIEW_FRAGMENT_TAG);
            }
        }
    }

    @UiThread
    public void showYoutubeFragment(String url) {
        if (mIsActive) {
            // The cast comes before the instanceof check, so this tag must only ever hold a
            // YoutubeFragment.
            YoutubeFragment f = (YoutubeFragment) getFragmentManager().findFragmentByTag(YOUTUBE_FRAGMENT_TAG);
            Bundle b = new Bundle();
            // The url is stored under WebviewFragment.KEY_URL, the same key the web view dialog
            // uses.
            b.putString(WebviewFragment.KEY_URL, url);
            if (f != null && f instanceof YoutubeFragment_) {
                f.setArguments(b);
                // An added dialog is showing already; show() would add it twice.
                if (!f.isAdded()) f.show(getFragmentManager(), YOUTUBE_FRAGMENT_TAG);
            } else {
                YoutubeFragment_ fr = new YoutubeFragment_();
                fr.setArguments(b);
                fr.show(getFragmentManager(), YOUTUBE_FRAGMENT_TAG);
            }
        }
    }

    @UiThread
    public void showSpecialFragment(Place place, List<PlaceSpecial> specials, int sortOrder, int specialId) {
        if (mIsActive) {
            Fragment f = getFragmentManager().findFragmentByTag(SPECIAL_FRAGMENT_TAG);
            Bundle b = new Bundle();
            // The place travels as a Parcelable in the Bundle, while the specials list goes
            // through setSpecials instead.
            b.putParcelable("place_object", place);
            b.putInt("special_sort_order", sortOrder);
            b.putInt("special_id", specialId);
            // A reused special dialog gets fresh arguments and a fresh specials list. It is shown
            // again only if not added, as show() would add a showing one twice.
            if (f != null && f instanceof SpecialFragment_) {
                f.setArguments(b);
                ((SpecialFragment_) f).setSpecials(specials);
                if (!f.isAdded()) ((SpecialFragment_) f).show(getFragmentManager(), SPECIAL_FRAGMENT_TAG);
            } else {
                SpecialFragment_ fr = new SpecialFragment_();
                fr.setArguments(b);
                fr.setSpecials(specials);
                fr.show(getFragmentManager(), SPECIAL_FRAGMENT_TAG);
            }
            mShouldShowSpecial = false;
        } else {
            // While paused, each request overwrites the previous one, so onResume shows only the
            // latest.
            mShouldShowSpecial = true;
            mPlaceForSpecial = place;
            mSpecials = specials;
            mSortOrderForSpecial = sortOrder;
            mSpecialId = specialId;
        }
    }

    @UiThread
    public void showTurnOffNotificationsFragment(TurnOffNotificationsDialog.TurnOffNotificationsClickListener listener) {
        if (mIsActive) {
            Fragment f = getFragmentManager().findFragmentByTag(TURN_OFF_NOTIFICATIONS_FRAGMENT_TAG);
            // The Bundle stays empty; only the listener changes between calls, and a reused dialog
            // gets the new one.
            Bundle b = new Bundle();
            if (f != null && f instanceof TurnOffNotificationsDialog_) {
                f.setArguments(b);
                ((TurnOffNotificationsDialog_) f).setOnClickListener(listener);
                // An added dialog is showing already; show() would add it twice.
                if (!f.isAdded()) ((TurnOffNotificationsDialog_) f).show(getFragmentManager(), TURN_OFF_NOTIFICATIONS_FRAGMENT_TAG);
            } else {
                TurnOffNotificationsDialog_ fr = new TurnOffNotificationsDialog_();
                fr.setArguments(b);
                fr.setOnClickListener(listener);
                fr.show(getFragmentManager(), TURN_OFF_NOTIFICATIONS_FRAGMENT_TAG);
            }
        }
    }

    @UiThread
    public void showBannerFragment() {
        if (mIsActive) {
            // As with YouTube, the cast precedes the instanceof check, so this tag must only hold
            // a BannerFragment.
            BannerFragment f = (BannerFragment) getFragmentManager().findFragmentByTag(BANNER_FRAGMENT_TAG);
            Bundle b = new Bundle();
            if (f != null && f instanceof BannerFragment_) {
                f.setArguments(b);
                // An added dialog is showing already; show() would add it twice.
                if (!f.isAdded()) f.show(getFragmentManager(), BANNER_FRAGMENT_TAG);
            } else {
                BannerFragment_ fr = new BannerFragment_();
                fr.setArguments(b);
                fr.show(getFragmentManager(), BANNER_FRAGMENT_TAG);
            }
        }
    }

    // Saves/loads boolean values to app's preferences
    public void savePreference(String key, boolean value) {
        SharedPreferences sp = getSharedPreferences(KEYWEST_PREF_NAME, MODE_PRIVATE);
        // commit() writes to storage before returning, so the calling thread waits for the disk;
        // this holds for each save method below.
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolPreference(String key, boolean defaultValue) {
        SharedPreferences sp = getSharedPreferences(KEYWEST_PREF_NAME, MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }
    public boolean getBoolPreference(String key) {
        // Missing keys read as false.
        return getBoolPreference(key, false);
    }

    // Saves/loads long values
    public void savePreference(String key, long value) {
        SharedPreferences sp = getSharedPreferences(KEYWEST_PREF_NAME, MODE_PRIVATE);
        sp.edit().putLong(key, value).commit();
    }

    public long getLongPreference(String key, long defaultValue) {
        SharedPreferences sp = getSharedPreferences(KEYWEST_PREF_NAME, MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    // Saves/loads int values
    public void savePreference(String key, int value) {
        SharedPreferences sp = getSharedPreferences(KEYWEST_PREF_NAME, MODE_PRIVATE);
        sp.edit().putInt(key, value).commit();
    }

    public int getIntPreference(String key, int defaultValue) {
        SharedPreferences sp = getSharedPreferences(KEYWEST_PREF_NAME, MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    // Called when an error happens connecting to Google Play Services
    public void onGooglePlayServicesError(LocationManager manager, ConnectionResult connectionResult) {
        // mResolvingError prevents a second resolution or error dialog from starting while one is
        // in progress. onDialogDismissed and the resolution's result in onActivityResult clear it.
        if (!mResolvingError) {
            // With a resolution, the system's resolution screen starts and reports back to
            // onActivityResult with REQUEST_RESOLVE_ERROR. Without one, the Play Services error
            // dialog is shown, and its dismissal clears the flag.
            if (connectionResult.hasResolution()) {
                try {
                    mResolvingError = true;
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    mResolvingError = false;
                    // The flag is cleared first so a failure from this reconnect can be handled
                    // again.
                    manager.connect();
                }
            } else {
                showErrorDialog(connectionResult.getErrorCode());
                mResolvingError = true;
            }
        }
    }

    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        // Pass the error that should be displayed
        Bundle args = new Bundle();
        // The code travels in the Bundle so ErrorDialogFragment can rebuild its dialog from its
        // arguments.
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    /**
     * Called from ErrorDialogFragment.onDismiss, letting the next Play Services error be handled.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled resolution also re-enables handling; no
        // reconnect is started here.
        if (requestCode == REQUEST_RESOLVE_ERROR) {
            mResolvingError = false;
        }
    }

    // Fragment to show error in google play services
    public static class ErrorDialogFragment extends DialogFragment {
        /**
         * A public no-argument constructor lets the system recreate the fragment, which is why the
         * error code lives in its arguments.
         */
        public ErrorDialogFragment() { }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            // The same request code is passed, so a resolution started from this dialog also
            // reports back to onActivityResult.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Casts the host to BaseActivity, so this dialog may only be shown from a BaseActivity
            // subclass.
            super.onDismiss(dialog);
            ((BaseActivity) getActivity()).onDialogDismissed();
        }
    }
}
