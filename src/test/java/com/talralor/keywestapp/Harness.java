package com.talralor.keywestapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talralor.keywestapp.activity.SplashActivity_;
import com.talralor.keywestapp.application.KWZApplication_;
import com.talralor.keywestapp.beacon.BeaconDiscoveryHelper_;
import com.talralor.keywestapp.database.DatabaseHelper_;
import com.talralor.keywestapp.notification.NotificationHelper_;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the launcher and the tests: the backend stand-in, a device id, and a wait
 * for the main looper and AndroidAnnotations' background work to settle.
 */
public final class Harness {
    public static final String DEVICE_ID = "robolectric-device";

    private static Backend sBackend;
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(4, 4, 1,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private Harness() {
    }

    /** Starts the backend once, points the app at it with an empty request log, and gives the device its id. */
    public static Backend backend() throws Exception {
        if (sBackend == null) {
            sBackend = Backend.start();
        }
        // Each Robolectric sandbox has its own backend; the proxy setting is the JVM's.
        System.setProperty("http.proxyPort", String.valueOf(sBackend.port()));
        System.setProperty("https.proxyPort", String.valueOf(sBackend.tlsPort()));
        sBackend.clearRequests();
        BackgroundExecutor.setExecutor(EXECUTOR);
        // Each test has a new application: singletons bound to an earlier one are dropped, and the
        // application takes new ones.
        for (Class<?> c : new Class<?>[] {DatabaseHelper_.class, BeaconDiscoveryHelper_.class,
                NotificationHelper_.class}) {
            Field f = c.getDeclaredField("instance_");
            f.setAccessible(true);
            f.set(null, null);
        }
        Method init = KWZApplication_.class.getDeclaredMethod("init_");
        init.setAccessible(true);
        init.invoke(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, DEVICE_ID);
        return sBackend;
    }

    /** Marks the first-run registration done, as on a device that registered on an earlier run. */
    public static void registered() {
        RuntimeEnvironment.getApplication().getSharedPreferences("keywest_prefs", 0).edit()
                .putBoolean("registration_done", true).commit();
    }

    /** Runs the main looper and background tasks until both are idle. */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = EXECUTOR.getActiveCount() > 0 || !EXECUTOR.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 20 : 5);
        }
    }

    /** Starts the app as its launcher icon does: the splash, then the main screen after 2 s. */
    public static ActivityController<MainActivity_> launch() throws Exception {
        ActivityController<SplashActivity_> splash = Robolectric.buildActivity(SplashActivity_.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class, next).setup();
        settle();
        return main;
    }

    /** Registers through the first-run dialog, passing its intro with Next, Next, Not now. */
    public static void passRegistration(MainActivity_ main) throws InterruptedException {
        Dialog reg = ((DialogFragment) main.getFragmentManager().findFragmentByTag("registerFragment")).getDialog();
        reg.findViewById(R.id.btnNext).performClick();
        reg.findViewById(R.id.btnNext).performClick();
        reg.findViewById(R.id.btnNotNow).performClick();
        settle();
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    public static View root(Activity a) {
        return a.getWindow().getDecorView();
    }
}
