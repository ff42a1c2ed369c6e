/*
 * Tests Home's category buttons, the search screen's two wheels and its saved deals. Each tap
 * works on the fragment currently in realTabContent, and the backend's request log shows which
 * requests a step made. setUp only prepares the backend and registration; each test launches
 * itself, so the saved-deals test can fill the database before the app starts. back pops one
 * pushed screen and settles.
 */
package com.talralor.keywestapp;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.talralor.keywestapp.database.DatabaseHelper;
import com.talralor.keywestapp.database.DatabaseHelper_;
import com.talralor.keywestapp.fragment.HomeSearchFragment_;
import com.talralor.keywestapp.fragment.ResultsFragment_;
import com.talralor.keywestapp.model.server.DrinkSpecial;
import com.talralor.keywestapp.model.server.FoodSpecial;
import com.talralor.keywestapp.model.server.Place;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

import static org.junit.Assert.*;

/** Home's buttons, the category search screen and its saved deals. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {
    /**
     * The same Backend for every test, since Harness starts it once; its request log is emptied in
     * each setUp.
     */
    private Backend backend;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
        Harness.registered();
    }

    private Fragment shown() {
        return main.getFragmentManager().findFragmentById(R.id.realTabContent);
    }

    private View find(int id) {
        // Searches only inside the shown fragment's view, so views from screens further down the
        // back stack are not found.
        return shown().getView().findViewById(id);
    }

    private void tap(int id) throws Exception {
        find(id).performClick();
        Harness.settle();
    }

    /** Back pops the pushed screen; Robolectric's Activity.onBackPressed only finishes (its issue 3256). */
    private void back() throws Exception {
        main.getFragmentManager().popBackStackImmediate();
        Harness.settle();
    }

    /**
     * Visible non-empty texts under the view, formatted like "[All, Seafood]".
     */
    private String texts(View v) {
        List<String> out = new ArrayList<String>();
        Harness.texts(v, out);
        return out.toString();
    }

    @Test
    public void homeButtonsOpenSearchWithWheelsFromBackendThenFromCache() throws Exception {
        main = Harness.launch().get();
        // button, type, category request, wheel from the backend, wheel from the cache (by name)
        Object[][] cases = {
            {R.id.btn_food, "restaurant", "categories/list?type=restaurant", "[All, Seafood, Caribbean]", "[All, Cafe & Bakery, Caribbean]"},
            {R.id.btn_drink, "bar", "categories/list?type=bar", "[All, Beach Bar, Sports Bar]", "[All, Beach Bar, Live Music]"},
            {R.id.btn_activities, "activity", "profiles/categories/list", "[Tours, Water Sports, Fishing Charters]", "[Fishing Charters, Shows, Tours]"},
            {R.id.btn_attractions, "attraction", "venues/categories/list", "[Museums, Beaches, Historic Sites]", "[Beaches, Gardens, Historic Sites]"},
            {R.id.btn_rentals, "rental", "rentals/categories/list", "[Bikes, Scooters, Boats]", "[Bikes, Boats, Kayaks & Paddleboards]"},
            {R.id.btn_events, "event", "events/types/list", "[All, Music, Festivals]", "[All, Art & Theatre, Festivals]"},
        };
        // visit indexes the case columns: 3 is the wheel as the backend sends it (first pass), 4
        // the wheel read back from the cache on the second pass.
        for (int visit = 3; visit <= 4; visit++) {
            for (Object[] c : cases) {
                tap((Integer) c[0]);
                assertTrue(shown() instanceof HomeSearchFragment_);
                assertEquals(c[1], shown().getArguments().getString("type"));
                assertEquals(c[visit], texts(find(R.id.cat)));
                // Still exactly 1 on the second pass: the cached wheel needs no new category
                // request.
                assertEquals(1, backend.countRequests((String) c[2]));
                if (c[1].equals("restaurant")) {
                    // The city wheel changes the same way: backend order first, name order from
                    // the cache.
                    assertEquals(visit == 3 ? "[Nearby, Harbor Town, Coral Bay]" : "[Nearby, Coral Bay, Harbor Town]",
                            texts(find(R.id.subcat)));
                }
                // Back to Home before the next button.
                back();
            }
        }
    }

    @Test
    public void firstWheelEntryMeansAllCategoriesOrNearby() throws Exception {
        main = Harness.launch().get();
        // wheel positions -> the request made. The place and event wheels start with All / Nearby;
        // the second visit reads the cache, ordered by name (Cafe & Bakery 4, Coral Bay 2, Art &
        // Theatre 53). The rental wheel has no such entry.
        Object[][] cases = {
            {R.id.btn_food, 0, 0, "type=restaurant&near="},
            {R.id.btn_food, 1, 1, "type=restaurant&category=4&city=2&"},
            {R.id.btn_events, 0, -1, "events/list/?date="},
            {R.id.btn_events, 1, -1, "events/list/?etype=53&"},
            {R.id.btn_rentals, 0, -1, "rentals/list?category=21&"},
        };
        // Columns: button, category wheel position, city wheel position (-1 leaves it), and a
        // substring the search request must contain.
        for (Object[] c : cases) {
            tap((Integer) c[0]);
            ((WheelView) find(R.id.cat)).setCurrentItem((Integer) c[1], false);
            if ((Integer) c[2] >= 0) ((WheelView) find(R.id.subcat)).setCurrentItem((Integer) c[2], false);
            // Cleared so the count below sees only the search's requests.
            backend.clearRequests();
            // Uses whichever search button the screen shows.
            tap(find(R.id.btnSearchAll).getVisibility() == View.VISIBLE ? R.id.btnSearchAll : R.id.btnSearchAllLong);
            assertTrue(shown() instanceof ResultsFragment_);
            // The full request log is the message, so a failure shows what was sent.
            assertEquals(backend.requests().toString(), 1, backend.countRequests((String) c[3]));
            // Two pops: the results screen, then the search screen, back to Home.
            back();
            back();
        }
    }

    @Test
    public void savedDealsListTheFoodOrDrinkDealsSavedOnTheDevice() throws Exception {
        DatabaseHelper db = DatabaseHelper_.getInstance_(RuntimeEnvironment.getApplication());
        // Saved before launch and in the reverse of the expected list order.
        db.getFoodSpecialDao().create(deal(new FoodSpecial(), 104, "Mango Tree Bistro"));
        db.getFoodSpecialDao().create(deal(new FoodSpecial(), 101, "Harbor Grill"));
        db.getDrinkSpecialDao().create(deal(new DrinkSpecial(), 201, "Lighthouse Tavern"));
        main = Harness.launch().get();
        // Cleared after launch so only the saved-deals steps are counted.
        backend.clearRequests();

        tap(R.id.btn_food);
        tap(R.id.btnSavedDeals);
        assertTrue(shown() instanceof ResultsFragment_);
        assertEquals("[Harbor Grill, Mango Tree Bistro]", titles());
        back();
        back();
        tap(R.id.btn_drink);
        tap(R.id.btnSavedDeals);
        assertEquals("[Lighthouse Tavern]", titles());
        // Saved deals come from the device database: no place list is requested.
        assertEquals(0, backend.countRequests("places/list"));
    }

    @Test
    public void categoryAnswerWithoutItsListLeavesTheWheelsEmpty() throws Exception {
        // The app starts with the usual backend before the proxy is pointed elsewhere.
        main = Harness.launch().get();
        // A server that answers each call with a bare JSON wrapper, {}.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", ex -> {
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // The body length is 2, the byte count of "{}".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        bare.start();
        // Only the HTTP proxy port is changed; the next setUp sets it back through
        // Harness.backend.
        System.setProperty("http.proxyPort", String.valueOf(bare.getAddress().getPort()));
        try {
            tap(R.id.btn_food);
        } finally {
            // In finally, so the server stops even if the tap throws; 0 means no wait.
            bare.stop(0);
        }
        // With no list in the answer, each wheel keeps only its first fixed entry.
        assertEquals("[All]", texts(find(R.id.cat)));
        assertEquals("[Nearby]", texts(find(R.id.subcat)));
    }

    /**
     * Returns T, so no cast is needed for the typed DAOs.
     */
    private static <T extends Place> T deal(T place, int id, String name) {
        place.setId(id);
        place.setName(name);
        return place;
    }

    private String titles() {
        ViewGroup list = (ViewGroup) find(R.id.listView);
        List<String> out = new ArrayList<String>();
        // Reads each row's title view; an invisible title adds nothing.
        for (int i = 0; i < list.getChildCount(); i++) Harness.texts(list.getChildAt(i).findViewById(R.id.title), out);
        return out.toString();
    }
}
