/*
 * Shows the settings screen: a notification switch backed by the host MainActivity's preferences,
 * and entries that open the About and preferences screens in the same tab container. Turning the
 * switch off stores "notifications_enabled" as false and asks MainActivity to show the turn-off
 * dialog with this fragment as listener. The chosen duration comes back through
 * onTurnedOffForHours and is stored as a wall-clock time in "notifications_turn_on_time".
 * checkShouldTurnOnNotifications runs after the views are bound and turns the setting and switch
 * back on once that time has passed. Long.MAX_VALUE in the time preference means no turn-on is
 * scheduled.
 */
package com.talralor.keywestapp.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.talralor.keywestapp.MainActivity;
import com.talralor.keywestapp.R;
import com.talralor.keywestapp.util.Util;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Purpose of this fragment is to provide Settings.  It also has the About
 * section.
 *
 */
@EFragment
public class SettingsFragment extends BaseFragment implements TurnOffNotificationsDialog.TurnOffNotificationsClickListener {
    /** Tag of the registration dialog, as in BaseActivity. */
    protected static final String REGISTER_FRAGMENT_TAG = "registerFragment";

    @ViewById(R.id.switchEnableNotifications)
    Switch mSwitchEnableNotifications;

    /**
     * Sets the inherited layout resource before the view is made, so super.onCreateView can
     * inflate the settings layout.
     */
    public SettingsFragment(){
        layoutResId = R.layout.fragment_settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(v != null) {
            ImageView logo = (ImageView) v.findViewById(R.id.logo);
            Activity activity = getActivity();
            if (logo != null && activity != null) {
                Drawable drawable = logo.getDrawable();
                if (drawable != null) {
                    Point size = Util.screenSize(activity);
                    int width = size.x;
                    // Scales the logo to the full screen width and keeps the drawable's aspect
                    // ratio. For example, a 400x100 drawable on a 1080-pixel-wide screen gives 100
                    // * 1080 / 400 = 270 pixels of height.
                    int height =
                            drawable.getIntrinsicHeight() * width /
                            drawable.getIntrinsicWidth();
                    Util.setViewSize(logo, width, height);
                }
            }
        }
        return v;
    }

    @AfterViews
    protected void afterViews() {
        MainActivity activity = (MainActivity)getActivity();
        // Notifications count as enabled when the preference has never been saved.
        boolean areNotificationsEnabled = activity.getBoolPreference("notifications_enabled", true);
        mSwitchEnableNotifications.setChecked(areNotificationsEnabled);
        // Runs on every view creation, so an expired timed turn-off is noticed whenever the screen
        // is shown again.
        checkShouldTurnOnNotifications();
    }

    @Click(R.id.settingsAbout)
    protected void btnAboutOnClick(View v) {
        // Create Fragment Transaction to swap out our real tab content
        Bundle args = new Bundle();
        AboutFragment_ resFrag = new AboutFragment_();
        resFrag.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.realTabContent, resFrag).addToBackStack(null).commit();
    }

    @Click(R.id.settingsMyPreferences)
    protected void btnMySettingsOnClick(View v) {
        // Create Fragment Transaction to switch out real content
        Bundle args = new Bundle();
        EditPreferencesFragment_ resFrag = new EditPreferencesFragment_();
        resFrag.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.realTabContent, resFrag).addToBackStack(null).commit();
    }

    /**
     * Each change, on or off, first resets the turn-on time to Long.MAX_VALUE. A duration picked
     * in the dialog then overwrites it, which is why the reset has to come before the dialog is
     * shown.
     */
    @CheckedChange(R.id.switchEnableNotifications)
    protected void onCheckboxChanged(CompoundButton checkbox, boolean isChecked) {
        MainActivity activity = (MainActivity)getActivity();
        activity.savePreference("notifications_enabled", isChecked);
        activity.savePreference("notifications_turn_on_time", Long.MAX_VALUE);
        if(!isChecked){
            activity.showTurnOffNotificationsFragment(this);
        }
    }

    @Override
    public void onTurnedOffForHours(int timeInHours) {
        // Integer.MAX_VALUE is the dialog's "forever" choice; it leaves the time at Long.MAX_VALUE
        // so the check never re-enables notifications. For 3 hours the stored time is now +
        // 3600000 * 3 = now + 10,800,000 ms.
        if(timeInHours < Integer.MAX_VALUE) {
            MainActivity activity = (MainActivity)getActivity();
            activity.savePreference("notifications_turn_on_time", System.currentTimeMillis() + 3600000 * timeInHours);
        }
    }

    /**
     * Does nothing unless the fragment is attached, because it needs the MainActivity.
     * Notifications are re-enabled only when they are off and the stored time is already in the
     * past, and the time is then cleared back to Long.MAX_VALUE.
     */
    protected void checkShouldTurnOnNotifications(){
        if(isAdded()) {
            MainActivity activity = (MainActivity) getActivity();
            long time = activity.getLongPreference("notifications_turn_on_time", Long.MAX_VALUE);
            boolean areNotificationsEnabled = activity.getBoolPreference("notifications_enabled", true);
            if (!areNotificationsEnabled && time < System.currentTimeMillis()) {
                activity.savePreference("notifications_enabled", true);
                activity.savePreference("notifications_turn_on_time", Long.MAX_VALUE);
                // The switch may not be bound yet, so its state is updated only if it exists.
                if (mSwitchEnableNotifications != null) {
                    mSwitchEnableNotifications.setChecked(true);
                }
            }
        }
    }
}
