/*
 * Lets the user pick preferences from a two-column list of check boxes and sends the chosen ids to
 * the server. afterViews sets up the adapter and starts loadPreferences once on a background
 * thread. That method reads the preference catalogue from the local database, or from the REST
 * client when the table is empty or unreadable, and caches what it got. It then fetches this
 * device's current selections and hands both lists to updateUI on the UI thread. Check box changes
 * edit mSelectedPreferences in place, and the save button runs doSavePreferences in the
 * background, which sends the selected ids for this device with a PATCH request.
 */
package com.talralor.keywestapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talralor.keywestapp.MainActivity;
import com.talralor.keywestapp.R;
import com.talralor.keywestapp.activity.BaseActivity;
import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.model.server.KWZPreference;
import com.talralor.keywestapp.model.server.KWZPreferenceList;
import com.talralor.keywestapp.model.server.RegisterResponse;
import com.talralor.keywestapp.util.NetworkUtils;
import com.talralor.keywestapp.webapi.RegistrationRestClient;
import com.j256.ormlite.dao.Dao;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the check-change listener itself, so every check box in the adapter reports to one
 * method that keeps mSelectedPreferences current.
 */
@EFragment
public class EditPreferencesFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    @ViewById(R.id.listView)
    ListView mListView;

    /**
     * Cached in afterViews so the background methods can reach the content resolver, stored
     * preferences and strings; it must be set before loadPreferences runs.
     */
    private Activity mActivity;

    @Bean
    DatabaseHelper mDbHelper;

    @RestService
    RegistrationRestClient mRegRest;

    /**
     * Catalogue the adapter draws from; updateUI replaces it as a whole and nothing edits it in
     * place.
     */
    private List<KWZPreference> mPreferences = new ArrayList<KWZPreference>();
    /**
     * Ids of checked preferences: seeded from the server by updateUI, edited by onCheckedChanged
     * and read by doSavePreferences to build the request body.
     */
    private List<Integer> mSelectedPreferences = new ArrayList<Integer>();

    private PreferenceListAdapter mAdapter;

    /**
     * Set before a save starts and cleared in the finally block of doSavePreferences, so save
     * clicks during a running request are ignored.
     */
    private boolean mIsSavingPreferences;
    /**
     * Set true in afterViews and cleared after the first load, so each view creation triggers one
     * load.
     */
    private boolean mShouldLoadPreferences;

    /**
     * Mandatory constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EditPreferencesFragment() {
        this.layoutResId = R.layout.fragment_edit_preferences;
    }

    @AfterViews
    protected void afterViews() {
        mShouldLoadPreferences = true;
        // The adapter must exist before the load starts, since updateUI calls notifyDataSetChanged
        // on it.
        mAdapter = new PreferenceListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mIsSavingPreferences = false;
        mActivity = getActivity();

        loadPreferencesIfNeeded();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void loadPreferencesIfNeeded() {
        if (mShouldLoadPreferences) {
            // A missing connection only shows the dialog; the load still runs, and if its requests
            // fail it ends in onLoadError.
            if (!NetworkUtils.isInternetAvailable(getActivity())) {
                showNoInternetDialog();
            }
            loadPreferences();
            mShouldLoadPreferences = false;
        }
    }

    @Click(R.id.btnSave)
    protected void btnSaveOnClick(final View v) {
        // Guards against a second click while a save is still running.
        if (!mIsSavingPreferences) {
            savePreferences();
            // The save is only queued on a background thread here, so the screen is left without
            // waiting for the server's answer.
            goBack();
        }
    }

    /**
     * Runs on a background thread, so it touches the UI only through onLoadError and updateUI.
     */
    @Background
    protected void loadPreferences() {
        try {
            // ANDROID_ID together with the stored device_id, which is 0 if it was never saved,
            // identifies this device to the server.
            final String uuid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            final int deviceId =
                    ((BaseActivity) mActivity).getIntPreference("device_id", 0);

            List<KWZPreference> preferences = getPreferencesFromDatabase();

            // Null means the database read failed; both null and empty fall back to the full list
            // from the server.
            if (preferences == null || preferences.size() == 0) {
                final KWZPreferenceList preferenceList = mRegRest.getAllPreferences();
                if (preferenceList != null) {
                    preferences = preferenceList.getPreferences();
                }
            }

            // A catalogue that is empty from both sources counts as a load error.
            if (preferences != null && preferences.size() > 0) {
                // createIfNotExists keeps rows whose id already exists, so preferences already
                // stored are not rewritten.
                savePreferencesToDB(preferences);

                final List<Integer> myPreferences = new ArrayList<Integer>();
                // A failure here is handled as a missing list is, so no boxes are shown unchecked
                // for a save to send.
                try {
                    final RegisterResponse response = mRegRest.getMyPreferences(deviceId, uuid);

                    // A null response or a null id list leaves myPreferences empty, so every box
                    // starts unchecked; only an exception ends the load early.
                    if (response != null && response.getPreferenceIds() != null) {
                        for (final int preferenceId : response.getPreferenceIds()) {
                            myPreferences.add(preferenceId);
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    onLoadError(mActivity.getString(R.string.network_error));
                    // Returning here keeps updateUI from running, so the list stays empty while
                    // the activity finishes.
                    return;
                }

                // update the UI
                updateUI(preferences, myPreferences);
            } else {
                onLoadError(mActivity.getString(R.string.network_error));
            }
        } catch (final Exception e) {
            e.printStackTrace();
            onLoadError(mActivity.getString(R.string.network_error));
        }
    }

    @UiThread
    protected void onLoadError(final String error) {
        // Left out once the user has left the screen.
        if (isAdded()) {
            // Any load failure ends with the host activity being closed.
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            getActivity().finish();
        }
    }

    @UiThread
    protected void updateUI(final List<KWZPreference> preferences, final List<Integer> myPreferences) {
        mPreferences = preferences;
        mSelectedPreferences = myPreferences;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // The tag is the preference id stored by setupCheckBox.
        final int preferenceId = (Integer) compoundButton.getTag();
        // The contains checks keep ids from being duplicated and make repeated calls change
        // nothing, such as the one setChecked fires when a row is bound to its current state.
        if (isChecked && !mSelectedPreferences.contains(preferenceId)) {
            mSelectedPreferences.add(preferenceId);
        } else if (!isChecked && mSelectedPreferences.contains(preferenceId)) {
            // Cast to Integer so remove deletes that value rather than the element at that index;
            // e.g. id 7 removes the entry 7, not position 7.
            mSelectedPreferences.remove((Integer) preferenceId);
        }
    }

    private void goBack() {
        // getActivity is null after detach, so back is pressed only while the fragment is
        // attached.
        if (isAdded()) {
            getActivity().onBackPressed();
        }
    }

    /**
     * The flag is set on the caller's thread before the background work is queued, so a click
     * arriving before doSavePreferences starts is still blocked.
     */
    protected void savePreferences() {
        mIsSavingPreferences = true;
        doSavePreferences();
    }

    @Background
    protected void doSavePreferences() {
        try {
            final String uuid = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            final int id = ((MainActivity) mActivity).getIntPreference("device_id", 0);

            // Builds a body such as {"preference":[3,8],"suspend":false} when ids 3 and 8 are
            // checked.
            final JSONObject json = new JSONObject();
            final JSONArray prefs = new JSONArray();
            for (final int preferenceId : mSelectedPreferences) {
                prefs.put(preferenceId);
            }
            json.put("preference", prefs);
            json.put("suspend", false);

            final MediaType JSON = MediaType.parse("json");
            final RequestBody requestBody = RequestBody.create(JSON, json.toString());
            // Targets the device resource for the stored id, with ANDROID_ID passed as the uuid
            // query parameter.
            final Request request =
                    new Request.Builder().url("http://api.example/api/v2/devices/" + id + "/?uuid=" + uuid)
                    .addHeader("Content-Type", "application/json").addHeader("Accept", "application/json")
                    .patch(requestBody).build();

            // execute blocks until the server answers, which is allowed here because this method
            // runs in the background.
            final Response response = new OkHttpClient().newCall(request).execute();
            // Only the status code is used, so the body is closed right away.
            response.body().close();
            // A non-2xx status shows the failure toast, and a 2xx status goes back through the UI
            // thread.
            if (!response.isSuccessful()) {
                showErrorToast(R.string.failed_to_save_preferences);
            } else {
                dismissOnUiThread();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            showErrorToast(R.string.failed_to_save_preferences);
        } finally {
            // Cleared on every outcome, so a failed save does not block later save clicks.
            mIsSavingPreferences = false;
        }
    }

    @UiThread
    protected void showErrorToast(final int resId) {
        // Uses the cached mActivity, which stays non-null after the fragment detaches, unlike
        // getActivity.
        Toast.makeText(mActivity, resId, Toast.LENGTH_LONG).show();
    }

    @UiThread
    protected void dismissOnUiThread() {
        goBack();
    }

    @UiThread
    protected void saveRegistrationSuccess() {
        // mark that registration has been completed
        ((BaseActivity) mActivity).savePreference("registration_done", true);
    }

    // save preferences into the database
    protected void savePreferencesToDB(final List<KWZPreference> preferences) {
        try {
            // A SQLException stops the loop at the failing row and is only logged, so
            // loadPreferences still shows the list it has in memory.
            final Dao<KWZPreference, Integer> preferenceDao = mDbHelper.getPreferenceDao();

            for (final KWZPreference pref : preferences) {
                preferenceDao.createIfNotExists(pref);
            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    protected List<KWZPreference> getPreferencesFromDatabase() {
        // Null means the read failed and an empty list means the table is empty; loadPreferences
        // treats both the same way.
        List<KWZPreference> preferences = null;
        try {
            final Dao<KWZPreference, Integer> preferenceDao = mDbHelper.getPreferenceDao();
            preferences = preferenceDao.queryForAll();
        } catch (final SQLException e) {
            e.printStackTrace();
        }

        return preferences;
    }

    // inner class
    private class PreferenceListAdapter extends BaseAdapter {
        private Context mContext;

        public PreferenceListAdapter(final Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Rounds up, so an odd count gets a last row with one item; e.g. 5 preferences give
            // (5+1)/2 = 3 rows.
            return (mPreferences.size() + 1) / 2;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View row = convertView;

            // Rows are recycled, so every view below is reset and nothing from the row's previous
            // position is left behind.
            if (row == null) {
                final LayoutInflater inflater = LayoutInflater.from(mContext);
                row = inflater.inflate(R.layout.intro_list_row, parent, false);
            }

            final KWZPreference pref1 = mPreferences.get(position * 2);
            final CheckBox checkBox1 = (CheckBox) row.findViewById(R.id.checkbox1);
            // Tag and listener are set before setChecked, so the change event it fires reports
            // this row's id.
            setupCheckBox(checkBox1, pref1);
            checkBox1.setChecked(mSelectedPreferences.contains(pref1.getId()));
            final TextView tv1 = (TextView) row.findViewById(R.id.checkbox_text1);
            tv1.setText(pref1.getName());

            final CheckBox checkBox2 = (CheckBox) row.findViewById(R.id.checkbox2);
            final TextView tv2 = (TextView) row.findViewById(R.id.checkbox_text2);
            // For row 2 of 5 preferences, 2*2+1 = 5 is not below 5, so the second column is
            // hidden.
            if (position * 2 + 1 < mPreferences.size()) {
                final KWZPreference pref2 = mPreferences.get(position * 2 + 1);
                setupCheckBox(checkBox2, pref2);

                checkBox2.setVisibility(View.VISIBLE);
                checkBox2.setChecked(mSelectedPreferences.contains(pref2.getId()));
                tv2.setText(pref2.getName());

                tv2.setVisibility(View.VISIBLE);
            } else {
                checkBox2.setVisibility(View.INVISIBLE);
                tv2.setVisibility(View.INVISIBLE);
            }
            return row;
        }

        private void setupCheckBox(final CheckBox checkBox, final KWZPreference preference) {
            checkBox.setTag(preference.getId());
            checkBox.setOnCheckedChangeListener(EditPreferencesFragment.this);
        }
    }
}
