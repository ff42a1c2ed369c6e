/*
 * Checks the About tab: the notification switch and its turn-off dialog, the About text, the My
 * settings list kept in step with the backend, a failing fetch of the device's picks, and the
 * switch turning back on once its time has passed. Each test launches against a backend and then
 * passes registration; openTab switches the TabHost and returns the fragment now in the tab area.
 * Leaving for Home and reopening About is how the tests make the tab read its state again, and
 * moving Robolectric's clock between those visits is how the timing test works.
 */
package com.talralor.keywestapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.talralor.keywestapp.fragment.SettingsFragment_;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;

import server.Backend;

import static org.junit.Assert.*;

/** The About tab. The app reads System.currentTimeMillis(); instrumenting its package
 * makes that Robolectric's clock, which the tests move. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Backend backend;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
        main = Harness.launch().get();
        // Here registration is gone through on the running activity, after launch.
        Harness.passRegistration(main);
    }

    /**
     * Settling before reading realTabContent makes the returned fragment the newly chosen tab's,
     * not the previous one's.
     */
    private Fragment openTab(String tag) throws Exception {
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(tag);
        Harness.settle();
        return main.getFragmentManager().findFragmentById(R.id.realTabContent);
    }

    private Switch notificationSwitch() {
        return (Switch) main.findViewById(R.id.switchEnableNotifications);
    }

    /** Taps the switch off and picks one of the dialog's buttons. */
    private List<String> turnOff(int button) throws Exception {
        // Clicking the checked switch opens a dialog instead of switching straight off; the
        // dialog's texts are collected before the button press dismisses it.
        notificationSwitch().performClick();
        Harness.settle();
        Dialog d = ((DialogFragment) main.getFragmentManager().findFragmentByTag("turnOffNotificationsFragment")).getDialog();
        List<String> shown = new ArrayList<String>();
        Harness.texts(d.getWindow().getDecorView(), shown);
        d.findViewById(button).performClick();
        Harness.settle();
        return shown;
    }

    @Test
    public void aboutTabSwitchAboutAndMySettings() throws Exception {
        assertTrue(openTab("about") instanceof SettingsFragment_);
        // Notifications start on.
        assertTrue(notificationSwitch().isChecked());
        assertEquals(Arrays.asList("Turn off for 1 hour", "Turn off for 3 hours", "Turn off for 12 hours",
                "Turn off forever"), turnOff(R.id.btnTurnOffForever));
        assertFalse(notificationSwitch().isChecked());
        // Once a choice is made the dialog fragment is removed, not just hidden.
        assertNull(main.getFragmentManager().findFragmentByTag("turnOffNotificationsFragment"));

        main.findViewById(R.id.settingsAbout).performClick();
        Harness.settle();
        List<String> about = new ArrayList<String>();
        Harness.texts(main.findViewById(R.id.realTabContent), about);
        // Passing about as the message prints every collected text if the About text is missing.
        assertTrue(about.toString(), about.contains(main.getString(R.string.about_us_text)));

        // Robolectric's Activity.onBackPressed only finishes, so the tab is opened afresh instead.
        openTab("home");
        openTab("about");
        // My settings: the preference list, the device's picks as the backend holds them ticked;
        // one more tick (or untick) is saved to the backend and shown on the next visit.
        Set<Integer> stored = new TreeSet<Integer>(backend.deviceByUuid(Harness.DEVICE_ID).preferences());
        Map<String, CheckBox> boxes = myPreferences();
        assertEquals(Arrays.asList("Seafood", "Happy hours", "Live music", "Water sports", "Tours",
                "Art & culture", "Nightlife", "Family fun"), new ArrayList<String>(boxes.keySet()));
        assertEquals(stored, ticked(boxes));
        boxes.get("Live music").performClick();
        main.findViewById(R.id.btnSave).performClick();
        Harness.settle();
        // The click on Live music toggles id 3: if remove finds it, the box was ticked and is now
        // off; otherwise it is added.
        if (!stored.remove(3)) stored.add(3);
        assertEquals(stored, new TreeSet<Integer>(backend.deviceByUuid(Harness.DEVICE_ID).preferences()));

        // A fresh launch must show the same ticks, so the saved state outlives the first activity.
        main = Harness.launch().get();
        openTab("about");
        assertEquals(stored, ticked(myPreferences()));
    }

    @Test
    public void failedFetchOfTheDevicePicksShowsTheErrorAndNoBoxes() throws Exception {
        // The backend does not know this device id, so it refuses the device's picks.
        main.savePreference("device_id", 9999);
        openTab("about");
        assertTrue(myPreferences().isEmpty());
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    /** Opens My settings; its check boxes by their labels, in order. */
    private Map<String, CheckBox> myPreferences() throws Exception {
        // Each row holds up to two boxes, so the eight labels take four rows; a box that is not
        // visible is skipped, and the LinkedHashMap keeps on-screen order for the label
        // comparison. Only laid-out rows are read.
        main.findViewById(R.id.settingsMyPreferences).performClick();
        Harness.settle();
        ListView list = (ListView) main.findViewById(R.id.listView);
        Map<String, CheckBox> boxes = new LinkedHashMap<String, CheckBox>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int[] ids : new int[][] {{R.id.checkbox1, R.id.checkbox_text1}, {R.id.checkbox2, R.id.checkbox_text2}}) {
                if (row.findViewById(ids[0]).getVisibility() != View.VISIBLE) continue;
                boxes.put(((TextView) row.findViewById(ids[1])).getText().toString(), (CheckBox) row.findViewById(ids[0]));
            }
        }
        return boxes;
    }

    private static Set<Integer> ticked(Map<String, CheckBox> boxes) {
        Set<Integer> ids = new TreeSet<Integer>();
        // Each box's tag is compared as the preference id the backend stores.
        for (CheckBox b : boxes.values()) if (b.isChecked()) ids.add((Integer) b.getTag());
        return ids;
    }

    /** Each choice keeps the switch off until its hours have passed (forever: never); then the
     * tab shows it on again. */
    @Test
    public void switchTurnsBackOnWhenItsTimeHasPassed() throws Exception {
        openTab("about");
        int[] buttons = {R.id.btnTurnOffFor1Hour, R.id.btnTurnOffFor3Hours, R.id.btnTurnOffFor12Hours, R.id.btnTurnOffForever};
        long[] hours = {1, 3, 12, 24 * 365 * 10};
        for (int i = 0; i < buttons.length; i++) {
            turnOff(buttons[i]);
            // One minute short of the time the switch must still be off; two more minutes puts it
            // one minute past. The clock is never reset, so each turn-off starts where the last
            // round left it.
            ShadowSystemClock.advanceBy(Duration.ofHours(hours[i]).minusMinutes(1));
            openTab("home");
            openTab("about");
            assertFalse("before " + hours[i] + " h", notificationSwitch().isChecked());
            ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
            openTab("home");
            openTab("about");
            // Past the time, only the three timed choices (i < 3) read on again; forever stays
            // off.
            assertEquals("after " + hours[i] + " h", i < 3, notificationSwitch().isChecked());
        }
    }
}
