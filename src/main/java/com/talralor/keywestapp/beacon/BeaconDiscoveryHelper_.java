/*
 * Concrete singleton for BeaconDiscoveryHelper that sets its context and REST client and supplies
 * the threading its methods require. getInstance_ creates the instance on first call, bound to the
 * application context, and returns that same instance afterwards. doGetPlaceByBeaconId is passed
 * to a background executor and preloadSpecialImages is posted to the main looper; each then runs
 * the parent implementation.
 */
package com.talralor.keywestapp.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talralor.keywestapp.model.server.PlaceDescr;
import com.talralor.keywestapp.webapi.KWZRestClient_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BeaconDiscoveryHelper_
    extends BeaconDiscoveryHelper
{

    private static BeaconDiscoveryHelper_ instance_;
    private Context context_;
    /**
     * Main-looper handler used to run image preloading on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private BeaconDiscoveryHelper_(Context context) {
        context_ = context;
    }

    public static BeaconDiscoveryHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // Stores the application context rather than the passed one, so the singleton does not
            // keep an activity or service alive; the first caller's context serves every later
            // caller.
            instance_ = new BeaconDiscoveryHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mRest = new KWZRestClient_(context_);
        mContext = context_;
    }

	@Override
	public void preloadSpecialImages(final PlaceDescr place) {
        handler_.post(new Runnable() {

            @Override
            public void run() {
                BeaconDiscoveryHelper_.super.preloadSpecialImages(place);
            }
        });
    }

    @Override
    public void doGetPlaceByBeaconId(final BeaconDiscoveryHelper.BeaconWrapper w ) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    BeaconDiscoveryHelper_.super.doGetPlaceByBeaconId(w);
                } catch (Throwable e) {
                    // Throwables from the parent method are handed to the default uncaught
                    // exception handler rather than lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }
}
