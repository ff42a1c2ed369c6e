/*
 * Drives the app's beacon handling under Robolectric by calling its ranging and region callbacks
 * directly, and moves Robolectric's clock with ShadowSystemClock to test the time rules. setUp
 * takes the backend from Harness, launches MainActivity_ and passes registration, so each test
 * starts with a registered device. The assertions count requests and recorded views on the
 * backend, and read notifications from the shadow NotificationManager.
 */
package com.talralor.keywestapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talralor.keywestapp.application.KWZApplication_;
import com.talralor.keywestapp.beacon.BeaconDiscoveryHelper;
import com.talralor.keywestapp.beacon.BeaconDiscoveryHelper_;
import com.talralor.keywestapp.fragment.HomeFragment_;
import com.talralor.keywestapp.model.server.PlaceDescr;
import com.talralor.keywestapp.notification.NotificationHelper_;
import com.talralor.keywestapp.webapi.KWZRestClient_;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.ModelSpecificDistanceCalculator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowNotificationManager;

import server.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Beacons. Robolectric has no Bluetooth LE: the test plays the beacon library's part.
 * The app reads System.currentTimeMillis(); instrumenting its package makes that Robolectric's
 * clock, which the tests move. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    /**
     * The proximity UUID given to every beacon in these tests. Requests carry it in lower case, as
     * the first test's expected path shows.
     */
    private static final String UUID = "EFAD0CA8-ADFB-11E4-89D3-123B93F75CBA";

    private Backend backend;
    private KWZApplication_ app;
    private MainActivity_ main;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        backend = Harness.backend();
        app = (KWZApplication_) RuntimeEnvironment.getApplication();
        // Notifications are read from the application's shadow manager, so they are counted across
        // every activity the tests start, including one opened from a tap.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        main = Harness.launch().get();
        Harness.passRegistration(main);
    }

    @After
    public void tearDown() {
        // The distance calculator is static on Beacon, so the one set in the first test would
        // otherwise carry over into later tests.
        Beacon.setDistanceCalculator(null);
    }

    /**
     * String.valueOf turns a missing title into the text "null", so a notification without a title
     * fails the comparison instead of throwing.
     */
    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void beaconInRangeNotifiesTapOpensPlaceExitClears() throws Exception {
        // The library's part: its service connects, and measures distance as its service would.
        Beacon.setDistanceCalculator(new ModelSpecificDistanceCalculator(app, null));
        // The app's connect callback runs first. The ranging notifier taken from BeaconManager is
        // then given one beacon, major 1 and minor 17, in a region with no identifiers.
        app.onBeaconServiceConnect();
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("1").setId3("17")
                .setRssi(-59).setTxPower(-65).build();
        BeaconManager.getInstanceForApplication(app).getRangingNotifier()
                .didRangeBeaconsInRegion(Arrays.asList(beacon), new Region("myRangingUniqueId", null, null, null));
        Harness.settle();
        // Exactly one get_notification request is made for this beacon, carrying the device id and
        // the lower-case UUID, and exactly one notification is posted.
        assertEquals(1, backend.countRequests("get_notification/?uuid=" + Harness.DEVICE_ID + "&beacon=" + UUID.toLowerCase() + "&major=1&minor=17"));
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("2-for-1 rum punch", title(n));
        assertEquals("Lighthouse Tavern", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));

        // The tap: the system starts the intent the notification carries.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Launching MainActivity_ with the notification's saved intent is what a tap does. The
        // place's name must come first among the texts of the tab content.
        MainActivity_ opened = Robolectric.buildActivity(MainActivity_.class, tap).setup().get();
        Harness.settle();
        List<String> shown = new ArrayList<String>();
        Harness.texts(opened.findViewById(R.id.realTabContent), shown);
        assertEquals("Lighthouse Tavern", shown.get(0));
        Dialog special = ((DialogFragment) opened.getFragmentManager().findFragmentByTag("specialFragment")).getDialog();
        shown.clear();
        Harness.texts(special.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Two rum punches for the price of one at sunset."));
        // The newest recorded view must be this device's view of deal 5006, with notification as
        // its source.
        Backend.View view = backend.views().get(backend.views().size() - 1);
        assertEquals(Arrays.asList(backend.deviceByUuid(Harness.DEVICE_ID).id(), "deal", "notification", "5006"),
                Arrays.asList(view.deviceId(), view.itemType(), view.source(), view.itemId()));
        // Sent over TLS, through the tunnel; in clear text its absolute URL would reach the HTTP proxy.
        assertEquals(0, backend.countRequests("http://app-server.example"));

        // The exit region's unique id joins major and minor as 1-17, naming the beacon ranged
        // above. Its notification must be gone after the exit.
        app.didExitRegion(new Region("1-17", Identifier.parse(UUID), Identifier.parse("1"), Identifier.parse("17")));
        assertEquals(0, notifications.size());
    }

    /** A tapped place whose description has no categories: it shows, its specials popup opens on
     * the first showing only, and a recreated activity does not report the view again. */
    @Test
    public void launchedPlaceWithoutCategoriesOpensItsPopupOnceAndIsReportedOnce() throws Exception {
        // Place 201's description is fetched through the REST client and turned into JSON, and its
        // mCategories member is removed to make a place without categories.
        JsonObject place = new Gson().toJsonTree(new KWZRestClient_(main).getPlace(201).getPlaceDescr()).getAsJsonObject();
        place.remove("mCategories");
        Intent tap = new Intent(app, MainActivity_.class).putExtra("place_descr_json", place.toString())
                .putExtra("special_id", 5006);
        // The extras carry the place as JSON and special 5006, which opens the specialFragment
        // popup that is dismissed below.
        ActivityController<MainActivity_> launched = Robolectric.buildActivity(MainActivity_.class, tap).setup();
        Harness.settle();
        FragmentManager fm = launched.get().getFragmentManager();
        assertEquals("Lighthouse Tavern", ((TextView) launched.get().findViewById(R.id.lblName)).getText().toString());
        ((DialogFragment) fm.findFragmentByTag("specialFragment")).dismiss();
        // A screen over the place, then Back: the place's view is made anew.
        fm.beginTransaction().replace(R.id.realTabContent, new HomeFragment_()).addToBackStack(null).commit();
        Harness.settle();
        fm.popBackStackImmediate();
        Harness.settle();
        // Returning from the back stack rebuilds the place's view, and the popup must not open a
        // second time.
        assertNull(fm.findFragmentByTag("specialFragment"));

        // Recreating the activity keeps its launch intent. useractions must still be requested
        // only once, so the view is not reported again.
        launched.recreate();
        Harness.settle();
        assertEquals(1, backend.countRequests("useractions"));
    }

    /** NotificationHelper: switched off for 1 h, nothing is posted until the hour has passed; then
     * twenty slots (ids 1011-1030), a newcomer taking the least recently used one. */
    @Test
    public void notificationsWaitForTurnOnTimeAndReuseOldestOfTwentySlots() throws Exception {
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag("about");
        Harness.settle();
        main.findViewById(R.id.switchEnableNotifications).performClick();
        Harness.settle();
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("turnOffNotificationsFragment"))
                .getDialog().findViewById(R.id.btnTurnOffFor1Hour).performClick();
        Harness.settle();
        // The helper is called directly, with a place parsed from JSON that holds only a name,
        // while notifications are switched off for one hour.
        NotificationHelper_ helper = NotificationHelper_.getInstance_(app);
        PlaceDescr place = new Gson().fromJson("{\"mName\":\"Lighthouse Tavern\"}", PlaceDescr.class);
        helper.showBeaconNotification(UUID, "1", "1", "deal 1", place, 1);
        // Worked timing: the calls at 0 and 59 minutes fall inside the hour and post nothing.
        // After 2 more minutes, at 61, posting resumes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        helper.showBeaconNotification(UUID, "1", "1", "deal 1", place, 1);
        assertEquals(0, notifications.size());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // Minors 1 to 20 fill ids 1011 to 1030 in order. Minor 21 finds no free slot and takes
        // 1011, the slot minor 1 used least recently.
        for (int i = 1; i <= 21; i++) helper.showBeaconNotification(UUID, "1", "" + i, "deal " + i, place, i);
        assertEquals(20, notifications.size());
        assertEquals("deal 21", title(notifications.getNotification(1011)));
        // Beacon 2 leaves and comes back: its slot becomes the newest, so beacon 22 takes beacon 3's.
        helper.removeBeaconUuid(UUID, "1", "2");
        helper.showBeaconNotification(UUID, "1", "2", "deal 2 again", place, 2);
        // After minor 2 is shown again, 1012 and then 1011 are the newest slots, and 1013, still
        // held by minor 3, is the oldest, so minor 22 takes 1013.
        helper.showBeaconNotification(UUID, "1", "22", "deal 22", place, 22);
        assertEquals(20, notifications.size());
        assertEquals("deal 2 again", title(notifications.getNotification(1012)));
        assertEquals("deal 22", title(notifications.getNotification(1013)));
    }

    /** BeaconDiscoveryHelper: one backend question per beacon a minute; a beacon seen while a
     * question runs is queued and asked next. */
    @Test
    public void discoveryAsksOncePerBeaconAMinuteAndQueuesWhileBusy() throws Exception {
        // The same helper instance handles every step below, so its per-beacon times and its queue
        // carry over from one step to the next.
        final BeaconDiscoveryHelper_ helper = BeaconDiscoveryHelper_.getInstance_(app);
        final List<String> found = new CopyOnWriteArrayList<String>();
        BeaconDiscoveryHelper.Callback callback = new BeaconDiscoveryHelper.Callback() {
            @Override
            public void onPlaceObtained(String uuid, String major, String minor, BeaconDiscoveryHelper.PlaceDescrContainer place) {
                found.add(minor + " " + place.getPlace().getName());
                // Minor 17's question is still running here.
                helper.getPlaceByBeaconIfNeeded(UUID, "1", "24", this);
            }
        };
        // Worked order: minor 17 is asked first. While that question runs, the callback asks for
        // minor 24, which waits in the queue and is sent afterwards, so each minor gets one
        // request.
        helper.getPlaceByBeaconIfNeeded(UUID, "1", "17", callback);
        Harness.settle();
        assertEquals(Arrays.asList("17 Lighthouse Tavern"), found);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(backend.countRequests("minor=17"), backend.countRequests("minor=24")));

        // At 59 seconds both beacons are still within their minute, so no new requests are sent.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        helper.getPlaceByBeaconIfNeeded(UUID, "1", "17", callback);
        helper.getPlaceByBeaconIfNeeded(UUID, "1", "24", callback);
        Harness.settle();
        assertEquals(Arrays.asList(1, 1), Arrays.asList(backend.countRequests("minor=17"), backend.countRequests("minor=24")));

        // At 61 seconds both minutes have passed, so each minor is asked a second time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        helper.getPlaceByBeaconIfNeeded(UUID, "1", "17", callback);
        Harness.settle();
        assertEquals(Arrays.asList(2, 2), Arrays.asList(backend.countRequests("minor=17"), backend.countRequests("minor=24")));
    }
}
