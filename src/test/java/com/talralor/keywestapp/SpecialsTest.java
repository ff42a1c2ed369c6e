/*
 * Tests the specials popup that showSpecialFragment opens, and the loading dialog on
 * MainActivity_. One test reaches the popup through a real food search, swipes between specials
 * and saves them to the local database. Another feeds six hand-built PlaceSpecial objects to read
 * off the order each sort value and first-special id produce. Two more check that progress and
 * specials requested while paused appear on resume, and that a hide issued before the show leaves
 * no dialog. The controller is kept so a test can pause and resume the same activity.
 */
package com.talralor.keywestapp;

import android.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterViewFlipper;
import android.widget.ListView;
import android.widget.TextView;

import com.talralor.keywestapp.database.DatabaseHelper_;
import com.talralor.keywestapp.model.server.PlaceSpecial;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The specials popup (SpecialFragment), its sort orders, and BaseActivity's replay. */
@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {
    private ActivityController<MainActivity_> controller;
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        Harness.backend();
        Harness.registered();
        controller = Harness.launch();
        main = controller.get();
    }

    @Test
    public void flipAndSaveTheShownDeal() throws Exception {
        // Eat, Harbor Town, Deals: Harbor Grill opens with its specials, lunch / dinner first.
        click(main.findViewById(R.id.btn_food));
        ((WheelView) main.findViewById(R.id.subcat)).setCurrentItem(1, false);
        click(main.findViewById(R.id.btnSearchDeals));
        ListView list = (ListView) main.findViewById(R.id.listView);
        // Row 0 is Harbor Grill, whose specials open in the popup.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Harness.settle();

        View popup = dialog().getDialog().getWindow().getDecorView();
        AdapterViewFlipper flipper = (AdapterViewFlipper) popup.findViewById(R.id.specialFlipper);
        assertEquals("Harbor Grill", ((TextView) popup.findViewById(R.id.header)).getText().toString());
        // The lunch / dinner special comes first.
        assertEquals("Fresh grouper sandwich with fries, 11am to 3pm.", shown(flipper));
        click(popup.findViewById(R.id.btnSaveDeal));
        assertEquals(main.getString(R.string.added_to_deals), ShadowToast.getTextOfLatestToast());

        long t = SystemClock.uptimeMillis();
        // Down at x 400 and up at x 50, 100 ms later at the same y: a leftward swipe, after which
        // the drink special is shown.
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        Harness.settle();
        assertEquals("All draft beers half price at the bar.", shown(flipper));
        click(popup.findViewById(R.id.btnSaveDeal));
        // Saving the same drink special a second time toasts the already-added message.
        click(popup.findViewById(R.id.btnSaveDeal));
        assertEquals(main.getString(R.string.already_added_to_deals), ShadowToast.getTextOfLatestToast());

        // Each table holds id 101, and the drink table has a single row despite two saves.
        DatabaseHelper_ db = DatabaseHelper_.getInstance_(main);
        assertEquals(101, db.getFoodSpecialDao().queryForAll().get(0).getId());
        assertEquals(1, db.getDrinkSpecialDao().queryForAll().size());
        assertEquals(101, db.getDrinkSpecialDao().queryForAll().get(0).getId());
    }

    @Test
    public void sortOrdersAndFirstSpecial() throws Exception {
        // ids 1-6: lunch, happy hour, daily drink, lunch, happy hour, daily drink
        assertEquals("[4, 1, 6, 5, 3, 2]", order(1, -1));
        // The sort values are used as they stand; each expected order is the one the popup
        // produces for these six specials.
        assertEquals("[6, 5, 3, 2, 4, 1]", order(8, -1));
        assertEquals("[5, 2, 6, 4, 3, 1]", order(24, -1));
        assertEquals("[6, 3, 5, 4, 2, 1]", order(40, -1));
        // A first-special id puts that id at the front: 1 here, 3 below, while sort 0 with -1
        // keeps the input order 1 to 6.
        assertEquals("[1, 5, 2, 6, 4, 3]", order(24, 1));
        assertEquals("[3, 6, 5, 4, 2, 1]", order(0, 3));
        assertEquals("[1, 2, 3, 4, 5, 6]", order(0, -1));
    }

    @Test
    public void pausedActivityReplaysProgressAndSpecials() throws Exception {
        controller.pause();
        main.showProgress(R.string.loading);
        // Both calls come while paused, so neither dialog may appear until resume.
        main.showSpecialFragment(null, specials(), 1, -1);
        Harness.settle();
        assertNull(main.getFragmentManager().findFragmentByTag("loadingFragment"));
        assertNull(dialog());
        controller.resume();
        Harness.settle();
        assertNotNull(main.getFragmentManager().findFragmentByTag("loadingFragment"));
        // On resume both are shown, and the flipper holds all six specials.
        assertEquals(6, ((AdapterViewFlipper) dialog().getDialog().findViewById(R.id.specialFlipper)).getCount());

        controller.pause();
        // A hide issued while paused is also carried out on resume, so no loading dialog is left
        // afterwards.
        main.hideProgress();
        Harness.settle();
        controller.resume();
        Harness.settle();
        assertNull(main.getFragmentManager().findFragmentByTag("loadingFragment"));
    }

    @Test
    public void hideBeforeShowRunsLeavesNoLoadingDialog() throws Exception {
        // Hide follows show with no settle between, and the hide must still win.
        main.showProgress(R.string.loading);
        main.hideProgress();
        Harness.settle();
        assertNull(main.getFragmentManager().findFragmentByTag("loadingFragment"));
    }

    /**
     * Reads each item's specialText through the adapter, not just the flipper's current view, then
     * dismisses so the next call finds a new specialFragment under the tag.
     */
    private String order(int sortOrder, int firstSpecial) throws Exception {
        main.showSpecialFragment(null, specials(), sortOrder, firstSpecial);
        Harness.settle();
        Adapter a = ((AdapterViewFlipper) dialog().getDialog().findViewById(R.id.specialFlipper)).getAdapter();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            ids.add(((TextView) a.getView(i, null, null).findViewById(R.id.specialText)).getText().toString());
        }
        dialog().dismiss();
        Harness.settle();
        return ids.toString();
    }

    /**
     * Six specials parsed from XML with Simple's Persister; types cycle by (id - 1) % 3, so id 4
     * is Lunch / Dinner again, and each description is its id, which is what order() reads back.
     */
    private static List<PlaceSpecial> specials() throws Exception {
        String[] types = {"Lunch / Dinner", "Happy Hour", "Daily Drink"};
        List<PlaceSpecial> list = new ArrayList<PlaceSpecial>();
        for (int id = 1; id <= 6; id++) {
            list.add(new Persister().read(PlaceSpecial.class, "<special id=\"" + id + "\"><spec_type>"
                    + types[(id - 1) % 3] + "</spec_type><description>" + id + "</description></special>"));
        }
        return list;
    }

    private DialogFragment dialog() {
        return (DialogFragment) main.getFragmentManager().findFragmentByTag("specialFragment");
    }

    private static String shown(AdapterViewFlipper flipper) {
        return ((TextView) flipper.getCurrentView().findViewById(R.id.specialText)).getText().toString();
    }

    private static void click(View v) throws Exception {
        v.performClick();
        Harness.settle();
    }
}
