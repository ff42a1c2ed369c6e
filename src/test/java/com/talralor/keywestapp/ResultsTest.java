/*
 * Drives the results screen against a local Backend. Each search starts from Home, taps a type
 * button, turns the category and sub-category wheels and presses a search button. The test then
 * checks both the requests the backend recorded and what the screen shows: rows, day label, banner
 * or dialogs. The helpers share the launched MainActivity_ and the backend created before each
 * test, and shown() is read afresh on every lookup, so find() searches whichever screen is
 * currently on top. The PlatformBack shadow makes Back pop the fragment back stack, which the
 * detail-and-back and offline steps rely on.
 */
package com.talralor.keywestapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talralor.keywestapp.fragment.HomeFragment_;
import com.talralor.keywestapp.fragment.HomeSearchFragment_;
import com.talralor.keywestapp.fragment.ResultsFragment_;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import server.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The results list, the banner, the offline dialogs and the paging rule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ResultsTest.PlatformBack.class)
public class ResultsTest {

    /** Back pops the fragment back stack, as on a device; Robolectric's only finishes (its issue 3256). */
    @Implements(Activity.class)
    public static class PlatformBack extends ShadowActivity {
        /**
         * The activity this shadow is attached to; its fragment manager holds the stack that Back
         * pops.
         */
        @RealObject Activity real;

        @Implementation
        protected void onBackPressed() {
            // One entry is popped when the stack has any; only an empty stack finishes the
            // activity, so Back from Home still closes it.
            if (!real.getFragmentManager().popBackStackImmediate()) real.finish();
        }
    }

    /**
     * Created by Harness.backend() before each test; its recorded requests are what countRequests
     * checks.
     */
    private Backend backend;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        // Backend and registration are set up before launch(), so the activity is created with
        // both already in place.
        backend = Harness.backend();
        Harness.registered();
        main = Harness.launch().get();
    }

    /**
     * The fragment in the tab content area, which changes after every search or Back, so it is
     * never cached.
     */
    private Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.realTabContent);
    }

    private View find(int id) {
        return shown().getView().findViewById(id);
    }

    /**
     * Every interaction goes through here so Harness.settle() runs before the next view lookup.
     */
    private void tap(View v) throws Exception {
        v.performClick();
        Harness.settle();
    }

    /** From Home: a type's button, its wheels (-1: left alone), then a search button. */
    private void search(int home, int cat, int sub, int button) throws Exception {
        while (main.getFragmentManager().popBackStackImmediate()) Harness.settle();
        // The loop above empties the back stack one pop at a time, settling after each, so every
        // case begins on Home whatever the previous case left.
        tap(find(home));
        ((WheelView) find(R.id.cat)).setCurrentItem(cat, false);
        // A sub of -1 leaves the sub-category wheel untouched, as the rentals, activities,
        // attractions and events searches do.
        if (sub >= 0) ((WheelView) find(R.id.subcat)).setCurrentItem(sub, false);
        // Clearing just before the search button means the log holds only this search's requests,
        // which is why the cases can demand a count of exactly 1.
        backend.clearRequests();
        tap(find(button));
    }

    /**
     * Reads one text view from each row the ListView has laid out; rows without that id, such as a
     * loading row, are skipped, and rows never laid out are not read at all.
     */
    private List<String> column(int id) {
        ListView list = (ListView) find(R.id.listView);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private String label() {
        return ((TextView) find(R.id.dateLabel)).getText().toString();
    }

    /**
     * Selects the adapter's last position; with 26 items (25 entries and a loading row) that is
     * position 25.
     */
    private void scrollToEnd(ListView list) throws Exception {
        list.setSelection(list.getAdapter().getCount() - 1);
        Harness.settle();
    }

    @Test
    public void searchesListResultsByTypeCategoryCityNearbyAndDay() throws Exception {
        // A fixed GPS fix is simulated before any search, so the food case's near= values and the
        // attraction distances are computed from these coordinates.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.5557);
        here.setLongitude(-81.7826);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        Harness.settle();

        // Home button, wheels, search button, request, titles; a second visit's wheels are by name.
        Object[][] cases = {
            {R.id.btn_food, 0, 0, R.id.btnSearchDeals,
                "type=restaurant&specials=lunchdinner&near=24.5557,-81.7826&distance=300&page=1&pagesize=25",
                "[Mango Tree Bistro, Reef Fish House, Harbor Grill]"},
            {R.id.btn_drink, 0, 3, R.id.btnSearchHappyHour, "type=bar&city=3&specials=happyhour&page=1", "[]"},
            {R.id.btn_drink, 1, 0, R.id.btnSearchDailyDrink, "type=bar&category=11&specials=dailydrink&near=",
                "[Lighthouse Tavern]"},
            {R.id.btn_rentals, 0, -1, R.id.btnSearchAllLong, "rentals/list?category=21&page=1",
                "[Island Bike Rentals, Beach Cruiser Co.]"},
            {R.id.btn_activities, 1, -1, R.id.btnSearchAllLong, "profiles/list?category=32&page=1",
                "[Reef Snorkel Trip, Parasail Adventures]"},
            {R.id.btn_attractions, 2, -1, R.id.btnSearchAllLong, "venues/list?category=43&page=1",
                "[Old Fort Battery, Old Lighthouse]"},
        };
        // Each case expects exactly one matching request, the titles in order, and the no-results
        // label visible only when the title list is "[]", which only the happy-hour case has.
        for (Object[] c : cases) {
            search((Integer) c[0], (Integer) c[1], (Integer) c[2], (Integer) c[3]);
            assertEquals(1, backend.countRequests((String) c[4]));
            assertEquals(c[5], column(R.id.title).toString());
            assertEquals(c[5].equals("[]") ? View.VISIBLE : View.GONE, find(R.id.lblNoResults).getVisibility());
        }
        // The attractions shown are 0.51 and 0.64 miles (0.83 and 1.03 km) from the device.
        assertEquals("[0.5\nmiles, 0.6\nmiles]", column(R.id.distance).toString());

        // Events of a category by day: today, the next day, and back.
        search(R.id.btn_events, 2, -1, R.id.btnSearchAllLong);
        // contains rather than equals: only the presence of this event on today's list is checked.
        assertTrue(column(R.id.title).contains("Evening Pier Festival"));
        tap(find(R.id.btnNext));
        // Next moves off today, so the label must no longer read Today.
        assertNotEquals("Today", label());
        // A detail screen and Back: the list's view is made anew and keeps its day.
        String nextDay = label();
        ListView list = (ListView) find(R.id.listView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Harness.settle();
        // This is the shadowed Back: it pops the detail entry instead of finishing the activity.
        main.onBackPressed();
        Harness.settle();
        assertEquals(nextDay, label());
        tap(find(R.id.btnPrev));
        assertEquals("Today", label());
        // Today is requested twice, by the first search and after Prev, and the next day once, so
        // coming back from the detail screen asked for nothing new.
        assertEquals(2, backend.countRequests("etype=52&date=" + LocalDate.now() + "&"));
        assertEquals(1, backend.countRequests("etype=52&date=" + LocalDate.now().plusDays(1) + "&"));
    }

    @Test
    public void nextPageIsAskedAfterAFullPageOf25AndNotAfter24() throws Exception {
        // Harbor Town has 30 restaurants: a page of 25, then one of 5.
        search(R.id.btn_food, 0, 1, R.id.btnSearchAll);
        ListView list = (ListView) find(R.id.listView);
        // 26 is the first page of 25 plus a loading row, which stands for a page that may still
        // come.
        assertEquals(26, list.getAdapter().getCount()); // with the loading row
        scrollToEnd(list);
        // Reaching position 25 asks for page 2 exactly once; its 5 entries replace the loading
        // row, giving 30.
        assertEquals(1, backend.countRequests("type=restaurant&city=1&page=2&pagesize=25"));
        assertEquals(30, list.getAdapter().getCount());
        scrollToEnd(list);
        // A page of 5, shorter than 25, ends paging, so reaching the end again asks for no page 3.
        assertEquals(0, backend.countRequests("page=3"));

        // A backend without six of them answers 24.
        JsonObject data = JsonParser.parseReader(new FileReader(Backend.dataFile())).getAsJsonObject();
        // removeIf on Gson's asList() view changes the JsonArray itself, so ids 125 to 130
        // inclusive (six places) are gone from the data written below.
        data.getAsJsonArray("places").asList().removeIf(p -> {
            int id = p.getAsJsonObject().get("id").getAsInt();
            return id >= 125 && id <= 130;
        });
        // The trimmed data goes to a temp file deleted when the JVM exits, and a second Backend
        // serves it.
        File file = File.createTempFile("backend-24", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        Backend small = Backend.start(file);
        try {
            search(R.id.btn_food, 0, 2, R.id.btnSearchAll); // Harbor Town, second by name
            list = (ListView) find(R.id.listView);
            // The request is counted on the second backend's log, not on the one from setUp.
            assertEquals(1, small.countRequests("type=restaurant&city=1&page=1&"));
            // Exactly 24 and no loading row: a page shorter than 25 is treated as the last.
            assertEquals(24, list.getAdapter().getCount());
            scrollToEnd(list);
            assertEquals(0, small.countRequests("page=2"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the second server running.
            small.stop();
        }
    }

    @Test
    public void bannerOnActivityAndRentalResultsOpensFullScreenDialogThatDials() throws Exception {
        // The device's dialer.
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        // A dialer accepting ACTION_DIAL with tel: data is registered with the package manager, so
        // the app's dial intent has an activity to resolve to.
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(dialer, filter);

        search(R.id.btn_activities, 0, -1, R.id.btnSearchAllLong);
        // Activity results show the banner too; only the rentals banner is then tapped.
        assertEquals(View.VISIBLE, find(R.id.banner).getVisibility());
        search(R.id.btn_rentals, 0, -1, R.id.btnSearchAllLong);
        tap(find(R.id.banner));
        // The banner opens as a DialogFragment tagged bannerFragment, and a non-floating window is
        // what makes it full screen.
        Dialog banner = ((DialogFragment) main.getFragmentManager().findFragmentByTag("bannerFragment")).getDialog();
        assertTrue(banner.isShowing());
        assertFalse(banner.getWindow().isFloating());
        tap(banner.findViewById(R.id.btnCall));
        // The Call button starts an activity rather than placing a call: the intent is ACTION_DIAL
        // with a tel: URI.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-010-0100", dial.getDataString());
    }

    @Test
    public void offlineDialogShowsAndGoesBackWhereTheCodeSays() throws Exception {
        search(R.id.btn_events, 0, -1, R.id.btnSearchAllLong);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network from here on, for every remaining step of the test.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Another day: the dialog, and the results stay.
        tap(find(R.id.btnNext));
        okOnOfflineDialog();
        assertTrue(shown() instanceof ResultsFragment_);
        // The label stays Today: the failed move to the next day left the results as they were.
        assertEquals("Today", label());
        // A search: the dialog, then back to the search screen.
        main.onBackPressed();
        Harness.settle();
        tap(find(R.id.btnSearchAllLong));
        okOnOfflineDialog();
        assertTrue(shown() instanceof HomeSearchFragment_);
        // A search screen with nothing cached: the dialog, then back Home.
        main.onBackPressed();
        Harness.settle();
        tap(find(R.id.btn_food));
        okOnOfflineDialog();
        assertTrue(shown() instanceof HomeFragment_);
    }

    /**
     * Shared by the three offline steps: a dialog tagged offlineDialog must be showing, and its
     * positive button must close it; each caller checks which screen follows.
     */
    private void okOnOfflineDialog() throws Exception {
        AlertDialog d = (AlertDialog) ((DialogFragment) main.getFragmentManager()
                .findFragmentByTag("offlineDialog")).getDialog();
        assertTrue(d.isShowing());
        tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(d.isShowing());
    }
}
