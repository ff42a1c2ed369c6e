/*
 * Tests the Favourites and Calendar tabs by seeding the database tables directly or from the REST
 * client, switching tabs by tag and reading the visible row titles. Deletes go through a
 * confirmation dialog tagged twoButtonDialog, and each answer is checked both in the DAO counts
 * and in the redrawn list. A third test checks Util.getMonthNumberForDate, which gives the month
 * the calendar sorts by, against today's date.
 */
package com.talralor.keywestapp;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.talralor.keywestapp.database.DatabaseHelper_;
import com.talralor.keywestapp.model.server.EventDescr;
import com.talralor.keywestapp.model.server.Place;
import com.talralor.keywestapp.model.server.Rental;
import com.talralor.keywestapp.model.server.Venue;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.webapi.KWZRestClient_;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The Favourites and Calendar tabs, and the month rule they sort by. */
@RunWith(RobolectricTestRunner.class)
public class FavsCalendarTest {
    private MainActivity_ main;
    /**
     * Taken after launch, from the fresh helper instance Harness.backend allows for this test.
     */
    private DatabaseHelper_ db;

    @Before
    public void setUp() throws Exception {
        Harness.backend();
        Harness.registered();
        main = Harness.launch().get();
        db = DatabaseHelper_.getInstance_(main);
    }

    @Test
    public void favouritesListsEditDeleteAndOpen() throws Exception {
        // Saved before the tab is opened, so the list is built from these rows.
        db.getPlaceDao().create(place(new Place(), 102, "Blue Marlin Kitchen"));
        db.getPlaceDao().create(place(new Place(), 101, "Harbor Grill"));
        // place returns Place, so a cast is needed to fit each typed DAO.
        db.getRentalDao().create((Rental) place(new Rental(), 301, "Island Bike Rentals"));
        db.getVenueDao().create((Venue) place(new Venue(), 501, "Harbor History Museum"));
        tab("favourites");
        assertEquals("[Blue Marlin Kitchen, Harbor Grill]", titles());
        click(main.findViewById(R.id.foodTab));
        // The same two names as the tab's first view: Favourites opens on the food list.
        assertEquals("[Blue Marlin Kitchen, Harbor Grill]", titles());
        click(main.findViewById(R.id.entertainmentTab));
        // This list combines rows from the rental and venue tables.
        assertEquals("[Harbor History Museum, Island Bike Rentals]", titles());

        click(main.findViewById(R.id.btnEdit));
        // Row 1 is Island Bike Rentals. Edit mode shows a delete button on each row.
        View delete = list().getChildAt(1).findViewById(R.id.btnDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // A negative answer keeps the row, so the count is still 1; a positive one deletes it.
        answer(delete, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, db.getRentalDao().countOf());
        answer(delete, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, db.getRentalDao().countOf());
        assertEquals("[Harbor History Museum]", titles());

        click(main.findViewById(R.id.foodTab));
        // Row 0 is Blue Marlin Kitchen (102), so only 101 is left.
        answer(list().getChildAt(0).findViewById(R.id.btnDelete), DialogInterface.BUTTON_POSITIVE);
        assertEquals(101, db.getPlaceDao().queryForAll().get(0).getId());
        assertEquals("[Harbor Grill]", titles());

        click(main.findViewById(R.id.btnEdit));
        // After btnEdit is tapped again, a row tap opens the detail screen of the place.
        list().performItemClick(list().getChildAt(0), 0, 0);
        Harness.settle();
        assertEquals("Restaurant\n100 Duval St\n555-0101", text(R.id.lblAddress));
    }

    @Test
    public void calendarOrdersSavedEventsByMonth() throws Exception {
        // Events are fetched from the backend and saved out of month order.
        KWZRestClient_ rest = new KWZRestClient_(main);
        for (int id : new int[] {607, 611, 610}) { // December, November, January
            EventDescr e = rest.getEvent(id).getEventDescr();
            // Called on each fetched event before it is stored.
            e.fillTempVariablesForDatabase();
            db.getEventDescrDao().create(e);
        }
        tab("calendar");
        // Sorted by zero-based month: January (0), then November (10), then December (11), so the
        // row saved last comes first.
        assertEquals("[Seafood Festival, Fall Theatre Night, Holiday Lighted Boat Parade]", titles());
        list().performItemClick(list().getChildAt(0), 0, 0);
        Harness.settle();
        assertEquals("Seafood Festival", text(R.id.lblTitleBlue));
        // The time label shows the event's date together with its time range.
        assertEquals("01/16/2027 11:00 AM - 6:00 PM", text(R.id.lblTime));
    }

    @Test
    public void monthOfEverydayEveryWeekdayAndDates() {
        // Calendar.MONTH is zero-based: January is 0.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH);
        // "Everyday", null, a phrase naming two days and text that is not a date all give the
        // current month.
        assertEquals(thisMonth, Util.getMonthNumberForDate("Everyday"));
        assertEquals(thisMonth, Util.getMonthNumberForDate(null));
        assertEquals(thisMonth, Util.getMonthNumberForDate("Every Tuesday and Thursday"));
        assertEquals(thisMonth, Util.getMonthNumberForDate("soon"));
        for (DayOfWeek d : DayOfWeek.values()) {
            String name = d.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
            // nextOrSame gives today if it is that weekday, else the next one, so near a month's
            // end an "Every" day can fall in the next month. The minus one matches Calendar's
            // zero-based months.
            int month = LocalDate.now().with(TemporalAdjusters.nextOrSame(d)).getMonthValue() - 1;
            // The day's name is the assertion message, so a failure names the day.
            assertEquals(name, month, Util.getMonthNumberForDate("Every " + name));
        }
        // MM/dd/yyyy dates give their own month, zero-based.
        assertEquals(Calendar.JANUARY, Util.getMonthNumberForDate("01/16/2027"));
        assertEquals(Calendar.DECEMBER, Util.getMonthNumberForDate("12/31/2026"));
    }

    /**
     * Returns the same object it was given, so it fits inside a create call; any Place subclass
     * can pass through.
     */
    private static Place place(Place p, int id, String name) {
        p.setId(id);
        p.setName(name);
        return p;
    }

    private void tab(String tag) throws Exception {
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(tag);
        // Settling lets the tab's fragment build its list before titles() reads it.
        Harness.settle();
    }

    /** Taps a delete button, then one of the confirmation dialog's buttons. */
    private void answer(View delete, int button) throws Exception {
        click(delete);
        // Found by tag only after click has settled, so the dialog is shown.
        DialogFragment confirm = (DialogFragment) main.getFragmentManager().findFragmentByTag("twoButtonDialog");
        click(((AlertDialog) confirm.getDialog()).getButton(button));
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.listView);
    }

    private String titles() {
        List<String> out = new ArrayList<String>();
        // Only attached rows are counted, so this lists the visible rows.
        for (int i = 0; i < list().getChildCount(); i++) {
            out.add(((TextView) list().getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return out.toString();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void click(View v) throws Exception {
        v.performClick();
        Harness.settle();
    }
}
