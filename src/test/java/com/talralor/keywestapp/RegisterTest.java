/*
 * Covers the first-run registration dialog shown over Home. setUp leaves registration_done unset,
 * so every launch registers the device with the backend and shows the dialog. The tests find the
 * dialog's views by fragment tag, page through its IntroFlipper, and compare shared preferences,
 * the backend's device record and its request log. The cases are: saving ticked preferences, Back
 * and Not now, and a registration the backend refuses.
 */
package com.talralor.keywestapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.talralor.keywestapp.view.IntroFlipper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

import static org.junit.Assert.*;

/** The first-run registration dialog over Home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Backend backend;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
    }

    private static SharedPreferences prefs() {
        // The same preferences file Harness.registered writes; mode 0 is private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("keywest_prefs", 0);
    }

    private DialogFragment dialog() {
        // Null once the dialog is dismissed, which the assertNull checks rely on.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("registerFragment");
    }

    private View view(int id) {
        return dialog().getDialog().findViewById(id);
    }

    @Test
    public void registersThenPagesToPreferencesAndSavesTheTickedOnes() throws Exception {
        main = Harness.launch().get();

        // The device is found by the id Harness.backend put in ANDROID_ID.
        Backend.Device device = backend.deviceByUuid(Harness.DEVICE_ID);
        assertEquals(1, backend.countRequests("POST http://city-guide.example/api/v2/devices/"));
        // -1 is returned only if no device_id was stored.
        assertEquals(device.id(), prefs().getInt("device_id", -1));
        assertTrue(prefs().getBoolean("registration_done", false));

        IntroFlipper flipper = (IntroFlipper) view(R.id.introFlipper);
        // On intro pages 1 and 2 Save stays hidden, and each Next moves the flipper one page on.
        for (int page = 1; page <= 2; page++) {
            assertEquals(View.GONE, view(R.id.btnSave).getVisibility());
            view(R.id.btnNext).performClick();
            assertEquals(page, flipper.getDisplayedChild());
        }
        // Settling after the last Next lets the preference list fill.
        Harness.settle();
        assertEquals(View.GONE, view(R.id.btnNext).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btnNotNow).getVisibility());
        ListView list = (ListView) flipper.getCurrentView().findViewById(R.id.listView);
        List<String> shown = new ArrayList<String>();
        Harness.texts(list, shown);
        assertTrue(shown.toString(), shown.contains("Happy hours") && shown.contains("Family fun"));

        // Tick "Happy hours" and "Water sports" (the second box of the first two rows) and save:
        // the backend then holds them with those the device already had (shown ticked).
        Set<Integer> expected = new HashSet<Integer>(device.preferences());
        // Row 0's second box carries tag 2 and row 1's tag 4 (2 * row + 2). A box is clicked only
        // if it is not already ticked, since a click would untick it.
        for (int row = 0; row < 2; row++) {
            CheckBox box = (CheckBox) list.getChildAt(row).findViewById(R.id.checkbox2);
            assertEquals(2 * row + 2, box.getTag());
            if (!box.isChecked()) box.performClick();
            expected.add(2 * row + 2);
        }
        // Untick Happy hours; its row, scrolled out, is bound to the second row (Water sports,
        // ticked): then unticking Water sports takes it out.
        View recycled = list.getChildAt(0);
        ((CheckBox) recycled.findViewById(R.id.checkbox2)).performClick();
        // getView with the old row as the reused view binds it to position 1.
        list.getAdapter().getView(1, recycled, list);
        ((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox2)).performClick();
        // Both ids leave the set, which now holds only the preferences the device had before.
        expected.remove(2);
        expected.remove(4);
        view(R.id.btnSave).performClick();
        Harness.settle();
        // Saving closes the dialog, the backend stores the set, and the app keeps running.
        assertNull(dialog());
        assertEquals(expected, new HashSet<Integer>(backend.device(device.id()).preferences()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void backClosesTheAppAndNotNowClosesTheDialog() throws Exception {
        main = Harness.launch().get();
        // Back goes to the dialog, which has the focus.
        Dialog d = dialog().getDialog();
        // Both the down and the up event are dispatched to complete a Back press.
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());

        // Clearing preferences makes the next launch show the dialog again; clearing requests
        // starts the PATCH count at zero.
        prefs().edit().clear().commit();
        backend.clearRequests();
        main = Harness.launch().get();
        view(R.id.btnNext).performClick();
        view(R.id.btnNext).performClick();
        view(R.id.btnNotNow).performClick();
        Harness.settle();
        assertNull(dialog());
        assertFalse(main.isFinishing());
        // Not now sends no PATCH, so the backend's preferences stay as they were.
        assertEquals(0, backend.countRequests("PATCH"));
    }

    @Test
    public void failedRegistrationShowsToastAndClosesTheApp() throws Exception {
        // The backend refuses a registration without a device uuid.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "");
        // With an empty ANDROID_ID, launch shows an error toast, finishes the activity and leaves
        // registration_done unset.
        main = Harness.launch().get();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertFalse(prefs().getBoolean("registration_done", false));
    }
}
