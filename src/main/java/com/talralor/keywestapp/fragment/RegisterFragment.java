/*
 * Runs first-launch registration inside a full-screen, non-cancelable dialog. On the first onStart
 * a background task registers the device through the REST client and stores the returned device id
 * and a done flag in the activity's preferences. It then downloads the preference catalogue as
 * XML, writes it to the database, and hands both the catalogue and the server's selected ids to
 * the UI thread. There an adapter shows them as two checkboxes per row inside the IntroFlipper's
 * list. Checkbox changes edit mSelectedPreferences, and Save sends that list to the server in a
 * background PATCH. Any registration failure shows a toast and finishes the activity.
 */
package com.talralor.keywestapp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.talralor.keywestapp.model.server.RegisterRequest;
import com.talralor.keywestapp.model.server.RegisterResponse;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.view.IntroFlipper;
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

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

@EFragment
public class RegisterFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, IntroFlipper.CreateListCallback, IntroFlipper.CurrentIndexChangedCallback {
    /**
     * Captured in onCreateDialog so background work and toasts still have the activity after
     * dismiss() has removed this fragment.
     */
    private Activity mActivity;
    private List<KWZPreference> mPreferences = new ArrayList<KWZPreference>();
    /**
     * Holds preference ids, not list positions. It is replaced wholesale by updateUI and then
     * edited in place by onCheckedChanged.
     */
    private List<Integer> mSelectedPreferences = new ArrayList<Integer>();
    private PreferenceListAdapter mAdapter;
    private IntroFlipper mIntroFlipper;
    private Button mBtnNotNow;
    private Button mBtnSave;
    private Button mBtnNext;
    /**
     * True while doSavePreferences runs; onClick ignores every button during that time.
     */
    private boolean mIsSavingPreferences;
    private ListView mListView;
    private boolean mShouldStartRegistration;

    @RestService
    RegistrationRestClient mRegRest;
    @Bean
    DatabaseHelper mDbHelper;

    public RegisterFragment() {
        // The plain full-screen theme makes the dialog fill the window instead of floating.
        setStyle(STYLE_NORMAL, android.R.style.Theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back on the dialog goes to the activity, which closes the app while this dialog shows.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                getActivity().onBackPressed();
            }
        };
        // Window features must be requested before setContentView, so this order cannot be
        // swapped.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_register);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Registration runs on the first onStart() after the dialog is created
        mShouldStartRegistration = true;

        mAdapter = new PreferenceListAdapter(getActivity());
        mIntroFlipper = (IntroFlipper) dialog.findViewById(R.id.introFlipper);
        mIntroFlipper.setCreateListCallback(this);
        mIntroFlipper.setCurrentIndexChangedCallback(this);

        mBtnNotNow = (Button) dialog.findViewById(R.id.btnNotNow);
        mBtnNotNow.setOnClickListener(this);

        mBtnSave = (Button) dialog.findViewById(R.id.btnSave);
        mBtnSave.setOnClickListener(this);

        mBtnNext = (Button) dialog.findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);

        // Starts in the layout used for every flipper index except 2: only Next shows.
        mBtnSave.setVisibility(View.GONE);
        mBtnNotNow.setVisibility(View.GONE);
        mIsSavingPreferences = false;
        mActivity = getActivity();

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is reset after the first call, so a later onStart, such as returning from
        // another app, does not register again. A newly created dialog sets it again.
        if (mShouldStartRegistration) {
            registerDevice();
            mShouldStartRegistration = false;
        }
    }

    @Background
    protected void registerDevice() {
        try {
            String uuid = Util.getAndroidID(getActivity());
            RegisterResponse resp = mRegRest.registerDevice(new RegisterRequest(uuid));
            if (resp != null) {
                ((BaseActivity) mActivity).savePreference("device_id", resp.getId());
                // The done flag is saved only when the response carries a uuid; the device id is
                // saved in either case.
                if (resp.getUuid() != null)
                    ((BaseActivity) mActivity).savePreference("registration_done", true);
                // The server's already-chosen ids become the initial checked set in updateUI.
                List<Integer> myPreferences = resp.getPreferenceIds();
                List<KWZPreference> preferences = getAllPreferences();
                if (preferences != null) {
                    savePreferencesToDB(preferences);
                    updateUI(preferences, myPreferences);
                } else {
                    onRegistrationError(getString(R.string.network_error));
                }
            } else {
                onRegistrationError(getString(R.string.unknown_error));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed cast or a parse error, ends here and closes the
            // activity.
            onRegistrationError(getString(R.string.network_error));
        }
    }

    @UiThread
    protected void onRegistrationError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        // Finishing the activity means a failed registration leaves no screen behind the dialog.
        getActivity().finish();
    }

    @UiThread
    protected void updateUI(List<KWZPreference> preferences, List<Integer> myPreferences) {
        mPreferences = preferences;
        mSelectedPreferences = myPreferences;
        // Replaces both lists before notifying, so getView never pairs the new catalogue with the
        // old selection.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The tag is the preference id set in setupCheckBox.
        int preferenceId = (Integer) compoundButton.getTag();
        // A recycled row's setChecked fires this for an id already recorded; it is added once.
        if (isChecked && !mSelectedPreferences.contains(preferenceId)) {
            mSelectedPreferences.add(preferenceId);
        } else if (!isChecked) {
            // Casting to Integer selects List.remove(Object), which removes by value; remove(int)
            // would treat the id as an index.
            mSelectedPreferences.remove((Integer) preferenceId);
        }
    }

    @Override
    public void onClick(View view) {
        if (!mIsSavingPreferences) {
            switch (view.getId()) {
                case R.id.btnNotNow:
                    dismiss();
                    break;
                case R.id.btnSave:
                    savePreferences();
                    // Dismisses at once while the PATCH is still running in the background; its
                    // result is reported only by toast.
                    dismiss();
                    break;
                case R.id.btnNext:
                    mIntroFlipper.flipToNext();
                    break;
            }
        }
    }

    @Override
    public void onListCreated(ListView list) {
        mListView = list;
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onCurrentIndexChanged(int index) {
        // Index 2 is the flipper page that offers Save and Not now in place of Next.
        if (index == 2) {
            mBtnSave.setVisibility(View.VISIBLE);
            mBtnNotNow.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.GONE);
        } else {
            mBtnSave.setVisibility(View.GONE);
            mBtnNotNow.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.VISIBLE);
        }
    }

    protected void savePreferences() {
        mIsSavingPreferences = true;
        doSavePreferences();
    }

    @Background
    protected void doSavePreferences() {
        try {
            String uuid = Settings.Secure.getString(
                    mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Falls back to device id 0 when registration never stored one; the cast requires a
            // MainActivity host.
            int id = ((MainActivity) mActivity).getIntPreference("device_id", 0);
            JSONObject json = new JSONObject();
            JSONArray prefs = new JSONArray();
            for (int preferenceId : mSelectedPreferences)
                prefs.put(preferenceId);
            json.put("preference", prefs);
            json.put("suspend", false);
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("json"), json.toString());
            Request request = new Request.Builder()
                    .url("http://islandtrips.example/api/v2/devices/" + id + "/?uuid=" + uuid)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept", "application/json")
                    .patch(requestBody)
                    .build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            // The body is closed before the status check; isSuccessful reads only the status code.
            response.body().close();
            if (!response.isSuccessful())
                showErrorToast(R.string.failed_to_save_preferences);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast(R.string.failed_to_save_preferences);
        } finally {
            mIsSavingPreferences = false;
        }
    }

    @UiThread
    protected void showErrorToast(int resId) {
        Toast.makeText(mActivity, resId, Toast.LENGTH_LONG).show();
    }

    @UiThread
    protected void dismissOnUiThread() {
        dismiss();
    }

    protected void savePreferencesToDB(List<KWZPreference> preferences) {
        try {
            Dao<KWZPreference, Integer> preferenceDao = mDbHelper.getPreferenceDao();
            // createIfNotExists skips rows whose id already exists, so names already in the table
            // are not updated. A database error is only logged and registration goes on.
            for (KWZPreference preference : preferences)
                preferenceDao.createIfNotExists(preference);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private List<KWZPreference> getAllPreferences() {
        // Returns null on a non-2xx status or any exception. A document with no Preference
        // elements gives an empty list.
        List<KWZPreference> result = null;
        try {
            Request request = new Request.Builder()
                    .url("http://islandtrips.example/api/preferences")
                    .get()
                    .build();
            OkHttpClient client = new OkHttpClient();
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                result = new ArrayList<KWZPreference>();
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(response.body().charStream());
                // Moves to the root start tag, so the loop sees only events nested under the root
                // element.
                parser.nextTag();
                KWZPreference pref = null;
                boolean isName = false;
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() == XmlPullParser.START_TAG
                            && parser.getName().equals("Preference")) {
                        pref = new KWZPreference();
                        for (int i = 0; i < parser.getAttributeCount(); ++i) {
                            // A Preference without an id attribute keeps the id a new
                            // KWZPreference has. A non-numeric id throws, which makes the whole
                            // result null.
                            if ("id".equals(parser.getAttributeName(i))) {
                                int id = Integer.parseInt(parser.getAttributeValue(i));
                                pref.setId(id);
                            }
                        }
                    } else if (parser.getEventType() == XmlPullParser.END_TAG
                                && parser.getName().equals("Preference")) {
                        // A closing tag with no open Preference adds nothing.
                        if (pref != null) {
                            result.add(pref);
                            pref = null;
                        }
                    } else if (parser.getEventType() == XmlPullParser.START_TAG
                                && parser.getName().equals("name")) {
                        isName = true;
                    } else if (parser.getEventType() == XmlPullParser.END_TAG
                                && parser.getName().equals("name")) {
                        isName = false;
                    } else if (parser.getEventType() == XmlPullParser.TEXT && isName) {
                        String text = parser.getText();
                        if (pref != null && text != null && !text.isEmpty()) {
                            pref.setName(text);
                        }
                    }
                }
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    //-------------------------------------------------------------------------

    private class PreferenceListAdapter extends BaseAdapter {

        private Context mContext;

        public PreferenceListAdapter(Context context) {
            super();
            mContext = context;
        }

        /**
         * For example, 5 preferences give (5 + 1) / 2 = 3 rows, and the last row holds only index
         * 4.
         */
        @Override
        public int getCount() {
            // Two preferences per row
            return (mPreferences.size() + 1) / 2;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View v = convertView;
            if (v == null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                v = inflater.inflate(R.layout.intro_list_row, viewGroup, false);
            }

            // Row i shows preferences 2i and 2i + 1.
            KWZPreference pref1 = mPreferences.get(i * 2);
            CheckBox checkBox1 = (CheckBox) v.findViewById(R.id.checkbox1);
            setupCheckBox(checkBox1, pref1);
            // The tag is set before setChecked, so the listener fired by a recycled box records or
            // removes the new row's id, not the old one.
            checkBox1.setChecked(mSelectedPreferences.contains(pref1.getId()));
            TextView tv1 = (TextView) v.findViewById(R.id.checkbox_text1);
            tv1.setText(pref1.getName());

            CheckBox checkBox2 = (CheckBox) v.findViewById(R.id.checkbox2);
            TextView tv2 = (TextView) v.findViewById(R.id.checkbox_text2);
            if (i * 2 + 1 < mPreferences.size()) {
                KWZPreference pref2 = mPreferences.get(i * 2 + 1);
                setupCheckBox(checkBox2, pref2);
                checkBox2.setVisibility(View.VISIBLE);
                checkBox2.setChecked(mSelectedPreferences.contains(pref2.getId()));
                tv2.setText(pref2.getName());
                tv2.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the second column's space, so the lone first checkbox stays in
                // its place.
                checkBox2.setVisibility(View.INVISIBLE);
                tv2.setVisibility(View.INVISIBLE);
            }

            return v;
        }

        private void setupCheckBox(CheckBox checkBox, KWZPreference preference) {
            checkBox.setTag(preference.getId());
            checkBox.setOnCheckedChangeListener(RegisterFragment.this);
        }
    }
}
