/*
 * Drives the detail screen end to end through MainActivity_: each test goes from Home through a
 * category button, the city wheel and a search button to a results row (open), then reads the
 * detail labels and presses its buttons. Every click or row tap is followed by Harness.settle, so
 * the main looper and background work finish before any assertion. Map, video, web and specials
 * views open as dialog fragments found by tag; each is read and then dismissed so the next button
 * can show its own. Favourites are checked both by their toasts and by the rows in the app's
 * database.
 */
package com.talralor.keywestapp;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talralor.keywestapp.database.DatabaseHelper_;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen (ResultFragment), reached from a results list. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * The activity under test, built anew in setUp for each test.
     */
    private MainActivity_ main;

    @Before
    public void setUp() throws Exception {
        // Order matters: backend resets the database and other singletons and initialises the
        // application before launch builds any activity. Registered is set before launch so Home
        // is not covered by the first-run registration dialog, which RegisterTest shows appears
        // otherwise.
        Harness.backend();
        Harness.registered();
        // The phone's dialer app.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The package manager gets an activity matching ACTION_DIAL with a tel: URI in the default
        // category, so the dial intent the call button starts has something to resolve to.
        ComponentName dialer = new ComponentName("phone.dialer", "phone.dialer.Dial");
        pm.addActivityIfNotPresent(dialer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_DIAL);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, filter);
        // Launch passes the splash and settles, so main is already showing Home here.
        main = Harness.launch().get();
    }

    @Test
    public void restaurantDetailButtons() throws Exception {
        // Food, search all, city wheel at position 1, first row: expected to be Harbor Grill.
        open(R.id.btn_food, R.id.btnSearchAll, 1, 0);
        assertEquals("Harbor Grill", text(R.id.lblName));
        // The address label joins type, street and phone number with newlines.
        assertEquals("Restaurant\n100 Duval St\n555-0101", text(R.id.lblAddress));
        assertEquals("Seafood", text(R.id.lblCategories));
        assertEquals("Mon-Fri 11am - 10pm\nSat-Sun 9am - 11pm", text(R.id.lblHours));

        click(R.id.btnCall);
        // The intent recorded by the shadow is the one btnCall started; the phone number from the
        // address label becomes its tel: data.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555-0101", dial.getDataString());

        click(R.id.btnMap);
        click(R.id.btnMap);
        // toString joins the list, so this contains matches a marker text anywhere in the map
        // dialog, not just a whole entry. dialogTexts also dismisses the dialog.
        assertTrue(dialogTexts("mapFragment").toString().contains("Marker at 24.549"));

        click(R.id.btnVideo);
        // url returns the web view's last loaded URL, then dismisses the dialog and settles before
        // the next click.
        assertEquals("https://www.youtube.com/watch?v=harborgrill1", url("youtubeFragment", R.id.youtubePlayer));

        click(R.id.btnMenu1);
        click(R.id.btnMenu1);
        // A PDF menu is loaded through a document viewer, with the file's address passed as the
        // url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=http://travelguide.example/menus/101.pdf",
                url("webviewFragment", R.id.webview));

        click(R.id.btnFav);
        assertEquals(main.getString(R.string.added_to_favs), ShadowToast.getTextOfLatestToast());
        click(R.id.btnFav);
        // The second tap is refused with a different toast, and the count below stays at 1: no
        // duplicate row is saved.
        assertEquals(main.getString(R.string.already_added_to_favs), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseHelper_.getInstance_(main).getPlaceDao().queryForAll().size());

        click(R.id.btnShowSpecial);
        click(R.id.btnShowSpecial);
        // List.contains checks for one entry exactly equal to the name, unlike the substring check
        // on the map texts.
        assertTrue(dialogTexts("specialFragment").contains("Harbor Grill"));

        // Back (Robolectric's Activity.onBackPressed only finishes; the framework pops the stack).
        main.getFragmentManager().popBackStackImmediate();
        // After the pop the results list is shown again; row 1 is a different restaurant.
        tap(1); // Blue Marlin Kitchen: an HTML menu, no specials
        click(R.id.btnMenu);
        // An HTML menu goes through btnMenu and is loaded directly, without the document viewer.
        assertEquals("http://travelguide.example/menus/102.html", url("webviewFragment", R.id.webview));
    }

    @Test
    public void eachTypeShowsItsFieldsAndSavesToItsTable() throws Exception {
        // Drinks use the long search button; city position 1, first row.
        open(R.id.btn_drink, R.id.btnSearchAllLong, 1, 0);
        assertEquals("Lighthouse Tavern", text(R.id.lblName));
        click(R.id.btnVideo);
        // This place's video is a direct file shown in the web view dialog, not in the video
        // fragment.
        assertEquals("http://travelguide.example/video/201.mp4", url("webviewFragment", R.id.webview));

        // cityPos -1 leaves the wheel as the screen sets it. For rentals and the types after them
        // the title is in lblTitleBlue, not lblName.
        open(R.id.btn_rentals, R.id.btnSearchAllLong, -1, 0);
        assertEquals("Island Bike Rentals", text(R.id.lblTitleBlue));
        // Each duration and its price are on separate lines; a blank line separates the pairs.
        assertEquals("1 hour\n$5\n\n1 day\n$15\n\n1 week\n$60", text(R.id.lblCost));
        click(R.id.btnMakeReservation);
        // The reservation button dials the rental's phone number.
        assertEquals("tel:555-0301", shadowOf(main).getNextStartedActivity().getDataString());
        click(R.id.btnFav);

        open(R.id.btn_activities, R.id.btnSearchAllLong, -1, 0);
        assertEquals("Historic Walking Tour", text(R.id.lblTitleBlue));
        // Two spaces separate each ticket type from its price.
        assertEquals("Adult  $30\n\nChild  $15", text(R.id.lblCost));
        assertEquals("10:00 AM\n\n1:00 PM\n\n4:00 PM", text(R.id.lblTime));
        click(R.id.btnFav);

        open(R.id.btn_attractions, R.id.btnSearchAllLong, -1, 0);
        assertEquals("Harbor History Museum", text(R.id.lblTitleBlue));
        assertEquals("300 Simonton St", text(R.id.lblWhere));
        click(R.id.btnFav);

        open(R.id.btn_events, R.id.btnSearchAllLong, -1, 0);
        assertEquals("Evening Pier Festival", text(R.id.lblTitleBlue));
        assertEquals("Street fair", text(R.id.lblCategories));
        assertEquals("Everyday Sunset", text(R.id.lblTime));
        assertEquals("Sunset Pier", text(R.id.lblWhere));
        click(R.id.btnFav);

        // Each favourite goes to its own type's table. get(0) is enough because each table holds
        // one row: this test saves one item per type, and Harness.backend gives each test a fresh
        // database helper.
        DatabaseHelper_ db = DatabaseHelper_.getInstance_(main);
        assertEquals(301, db.getRentalDao().queryForAll().get(0).getId());
        assertEquals(401, db.getEntertainerDao().queryForAll().get(0).getId());
        assertEquals(501, db.getVenueDao().queryForAll().get(0).getId());
        assertEquals(601, db.getEventDescrDao().queryForAll().get(0).getId());
    }

    /** From Home: a category button, the city wheel (-1: as it is), a search button, a row. */
    private void open(int homeButton, int searchButton, int cityPos, int row) throws Exception {
        // Pops the whole back stack, so each call starts from Home however deep the previous step
        // left it.
        main.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        click(homeButton);
        // false sets the position without animation, so the search button reads it at once.
        if (cityPos >= 0) ((WheelView) main.findViewById(R.id.subcat)).setCurrentItem(cityPos, false);
        click(searchButton);
        tap(row);
    }

    private void tap(int row) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.listView);
        // getChildAt counts only attached rows, so row means a visible row; the id argument is 0.
        list.performItemClick(list.getChildAt(row), row, 0);
        Harness.settle();
    }

    private void click(int id) throws Exception {
        // Only views in the current screen are found; an id that is not on screen gives null and
        // this call throws.
        main.findViewById(id).performClick();
        Harness.settle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        // Null when no fragment has that tag, which makes the callers throw.
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    private List<String> dialogTexts(String tag) {
        List<String> out = new ArrayList<String>();
        // The texts are read before the dismiss below, while the dialog's views still exist.
        Harness.texts(dialog(tag).getDialog().getWindow().getDecorView(), out);
        dialog(tag).dismiss();
        return out;
    }

    private String url(String tag, int webView) throws Exception {
        WebView w = (WebView) dialog(tag).getDialog().findViewById(webView);
        String url = shadowOf(w).getLastLoadedUrl();
        // Dismissing and settling here means the next button opens its dialog on a clear screen.
        dialog(tag).dismiss();
        Harness.settle();
        return url;
    }
}
