/*
 * Covers app start: the splash hands over to MainActivity_ at 2 s but not at 1.9 s and then
 * finishes, the main screen shows its five tab labels in order with Home selected, and a splash
 * left during its delay starts nothing. It also checks that the Play services error handler starts
 * a new resolution after the previous one has returned a result. Every test sets up the backend
 * first.
 */
package com.talralor.keywestapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.talralor.keywestapp.activity.SplashActivity_;
import com.talralor.keywestapp.fragment.HomeFragment_;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash, then after 2 s the main screen with its five tabs, Home first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Harness.backend();
    }

    @Test
    public void splashOpensMainScreenAfterTwoSecondsWithHomeTabFirst() throws Exception {
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class).setup();
        // 1.9 s of idling starts nothing; 100 ms more reaches 2 s, and the main screen is started.
        shadowOf(Looper.getMainLooper()).idleFor(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The main activity is built from the very intent the splash started.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        Harness.settle();
        TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
        // Robolectric does not lay the tab buttons out: the labels are read from the tab specs.
        List<String> labels = new ArrayList<String>();
        for (String tag : new String[] {"home", "favourites", "calendar", "search", "about"}) {
            Harness.texts(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView(), labels);
        }
        assertEquals(Arrays.asList("Home", "Favourites", "Calendar", "Search", "About"), labels);
        assertEquals("home", tabs.getCurrentTabTag());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.realTabContent) instanceof HomeFragment_);
    }

    @Test
    public void playServicesErrorResolvesAgainOnceTheLastResolutionReturns() throws Exception {
        Harness.registered();
        MainActivity_ main = Harness.launch().get();
        // Two rounds, each with its own PendingIntent (request codes 1 and 2): every error must
        // start that result's resolution, and the second round passing shows a new one is started
        // after a result for 1001 has come back.
        for (int i = 1; i <= 2; i++) {
            PendingIntent fix = PendingIntent.getActivity(main, i, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            main.onGooglePlayServicesError(null, new ConnectionResult(4, fix));
            assertEquals(fix.getIntentSender(), shadowOf(main).getLastIntentSenderRequest().intentSender);
            shadowOf(main).callOnActivityResult(1001, Activity.RESULT_OK, null);
        }
    }

    @Test
    public void splashLeftDuringTheDelayOpensNothing() throws Exception {
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class).setup();
        // Back during the delay; idling the full 2 s afterwards must start no activity.
        splash.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
