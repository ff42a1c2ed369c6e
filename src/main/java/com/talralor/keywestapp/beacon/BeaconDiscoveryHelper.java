/*
 * Asks the server, through the REST client, which place and message belong to a beacon, and caches
 * each answer per beacon id for one minute. Only one request runs at a time. A compare-and-set on
 * the in-progress flag starts a request on a background thread, and beacons arriving meanwhile
 * wait in a pending set, handled one after another as each request finishes. Every finished
 * request writes a cache entry, whether it succeeded, found nothing or failed, so a beacon is not
 * queried again until its entry ages out or is removed. Positive answers go to the caller's
 * callback, and their special images are queued for disk caching.
 */
package com.talralor.keywestapp.beacon;

import android.content.Context;

import com.talralor.keywestapp.model.server.GetNotificationRes;
import com.talralor.keywestapp.model.server.PlaceDescr;
import com.talralor.keywestapp.model.server.PlaceDescrRes;
import com.talralor.keywestapp.model.server.PlaceSpecial;
import com.talralor.keywestapp.model.server.PlaceSpecialList;
import com.talralor.keywestapp.util.Util;
import com.talralor.keywestapp.webapi.KWZRestClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;

@EBean(scope = EBean.Scope.Singleton)
public class BeaconDiscoveryHelper {

    /**
     * Cache lifetime in milliseconds (60 seconds): an entry updated at time t counts as recent
     * until t + 60000.
     */
    private static final long REQUEST_TIMEOUT = 60 * 1000;

    @RootContext
    Context mContext;

    @RestService
    KWZRestClient mRest;

    /**
     * Set to true in getPlaceByBeacon and reset in the finally block of doGetPlaceByBeaconId.
     */
    private AtomicBoolean mIsRequestInProgress = new AtomicBoolean(false);
    /**
     * Answers keyed by Util.idForBeacon; every access is synchronized on the map itself.
     */
    private final Map<String, PlaceDescrContainer> mPlaces = new HashMap<String, PlaceDescrContainer>();
    /**
     * Beacons waiting for the running request; hasPendingRequest scans it with
     * BeaconWrapper.equals, so a beacon already waiting is not queued again through
     * getPlaceByBeaconIfNeeded.
     */
    private final Set<BeaconWrapper> mPendingBeacons = new HashSet<BeaconWrapper>();

    public interface Callback {
        void onPlaceObtained(String uuid, String major, String minor, PlaceDescrContainer place);
    }


    /**
     * Images are only written to the disk cache; no view is attached when preloading.
     */
    DisplayImageOptions mPreloadImageOptions = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .build();


    /**
     * Does nothing for a null or empty uuid, for a beacon already waiting in the pending set, or
     * for one with an answer under 60 seconds old; otherwise starts or queues a request.
     */
    public void getPlaceByBeaconIfNeeded(String uuid, String major, String minor, Callback callback) {
        if (uuid != null && !uuid.isEmpty()) {
            // ... and make sure that beacon request needed
            BeaconWrapper w = new BeaconWrapper(uuid, major, minor);
            if (!hasPendingRequest(w)){
                String id = Util.idForBeacon(uuid, major, minor);
                if (!hasRecentPlaceWithId(id)) {
                    // .. here we are sure that given beacon is not in server response cache ...
                    getPlaceByBeacon(uuid, major, minor, callback);
                }
            }
        }
    }

    protected void getPlaceByBeacon(String uuid, String major, String minor, Callback callback) {
        BeaconWrapper w = new BeaconWrapper(uuid, major, minor, callback);
        getPlaceByBeacon(w);
    }

    protected void getPlaceByBeacon(BeaconWrapper w) {
        // compareAndSet lets exactly one caller switch the flag from false to true and start the
        // request; every other caller queues.
        if (mIsRequestInProgress.compareAndSet(false, true)) {
            // .. starting beacon request ...
            doGetPlaceByBeaconId(w);
        } else {
            // .. a request is already running, accumulating for future ...
            addPendingRequest(w);
        }
    }

    /**
     * Linear scan using BeaconWrapper.equals; a null wrapper is never reported as pending.
     */
    private boolean hasPendingRequest(BeaconWrapper w) {
        boolean result = false;
        if (w != null) {
            synchronized (mPendingBeacons) {
                for (BeaconWrapper bw : mPendingBeacons) {
                    if (w.equals(bw)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void addPendingRequest(BeaconWrapper w) {
        synchronized (mPendingBeacons) {
            mPendingBeacons.add(w);
        }
    }

    private void removePendingRequest(BeaconWrapper w) {
        synchronized (mPendingBeacons) {
            mPendingBeacons.remove(w);
        }
    }

    private BeaconWrapper getNextPendingBeacon() {
        synchronized (mPendingBeacons) {
            // Returns an arbitrary waiting beacon, since a HashSet has no order, or null when none
            // is waiting.
            return !mPendingBeacons.isEmpty() ? mPendingBeacons.iterator().next() : null;
        }
    }

    private boolean hasRecentPlaceWithId(String id) {
        synchronized (mPlaces) {
            PlaceDescrContainer place = mPlaces.get(id);
            // Example: an entry updated 30 s ago passes (time > now - 60000), while one updated 61
            // s ago fails and lets a new request start.
            return place != null && place.getLastUpdateTime() > (System.currentTimeMillis() - REQUEST_TIMEOUT);
        }
    }

    private PlaceDescrContainer getPlace(String id) {
        synchronized (mPlaces) {
            return mPlaces.get(id);
        }
    }

    private void addPlace(String id, PlaceDescrContainer place) {
        synchronized (mPlaces) {
            mPlaces.put(id, place);
        }
    }

    private void removePlace(String id) {
        synchronized (mPlaces) {
            mPlaces.remove(id);
        }
    }

    @Background
    protected void doGetPlaceByBeaconId(BeaconWrapper w) {
        try {
            // The first call asks whether this device should get a notification for the beacon; a
            // place is fetched only when the answer is positive.
            GetNotificationRes notification = mRest.getNotificationByBeacon(Util.getAndroidID(mContext), w.uuid, w.major, w.minor);
            if (notification != null) {
                PlaceDescrRes placeDescrRes = null;
                PlaceDescr place = null;

                if (notification.isNotification()) {
                    placeDescrRes = mRest.getPlace(notification.getPlaceId());
                }

                if (placeDescrRes != null && placeDescrRes.getPlaceDescr() != null) {
                    place = placeDescrRes.getPlaceDescr();

                    // Preload all special images
                    preloadSpecialImages(place);
                }

                // A container is cached even when the reply is negative or has no place (place
                // left null), so the one-minute cache also suppresses repeat lookups for beacons
                // without content.
                PlaceDescrContainer placeDescr = new PlaceDescrContainer(place,  notification.getMessage(), notification.getDealId(), notification.isNotification(), System.currentTimeMillis());
                addPlace(Util.idForBeacon(w.uuid, w.major, w.minor), placeDescr);

                // Runs on this background thread, not on the main thread.
                if (w.callback != null && notification.isNotification()) {
                    w.callback.onPlaceObtained(w.uuid, w.major, w.minor, placeDescr);
                }
            } else {
                // A null reply is cached as an empty negative entry, which blocks new queries for
                // a minute.
                addPlace(Util.idForBeacon(w.uuid, w.major, w.minor), new PlaceDescrContainer(null, null, 0, false,System.currentTimeMillis()));
            }
        } catch (Exception e) {
            // Any exception, including network errors, is cached as a negative entry, so the
            // beacon is retried only after expiry or removal of the entry.
            addPlace(Util.idForBeacon(w.uuid, w.major, w.minor), new PlaceDescrContainer(null, null, 0, false, System.currentTimeMillis()));
        }finally {
            // The flag is reset before the queue is drained, so the next getPlaceByBeacon call can
            // win the compare-and-set and start another background request.
            mIsRequestInProgress.set(false);
            if (w != null){
                // .. we need free here request only.
                removePendingRequest(w);
            }
            // Each finished request starts at most one queued beacon, so the queue drains as a
            // chain of sequential requests.
            if (!mPendingBeacons.isEmpty()){
                // The chosen wrapper stays in the pending set until its own request finishes and
                // removes it, so hasPendingRequest keeps reporting it in the meantime.
                getPlaceByBeacon(getNextPendingBeacon());
            }
        }
    }

    public PlaceDescrContainer getBeaconByUuid(String uuid, String major, String minor) {
        // Returns the cached container whatever its age, or null for a null or empty uuid or an
        // unknown beacon.
        return (uuid != null && !uuid.isEmpty()) ? getPlace(Util.idForBeacon(uuid, major, minor)) : null; 
    }

    public void removeBeaconUuid(String uuid, String major, String minor) {
        if (uuid != null && !uuid.isEmpty()) {
            // Removing the entry forces a fresh server request on the next close sighting.
            removePlace(Util.idForBeacon(uuid, major, minor));
        }
    }
    
    @UiThread
    protected void preloadSpecialImages(PlaceDescr place){
    	// Any exception while walking the specials is caught and ignored, so preloading never
    	// affects the caller.
    	try{
	        PlaceSpecialList list =  place.getPlaceSpecialList();
	        if(list != null && list.getPlaceSpecials() != null){
		        for(PlaceSpecial i : list.getPlaceSpecials()){
		        	// Only specials with a full-size logo URL are preloaded; passing a null
		        	// listener means load results are not reported.
		        	if(i.getLogo() != null && i.getLogo().getFullSize() != null && i.getLogo().getFullSize().getUrl() != null){
		        		ImageLoader.getInstance().loadImage(i.getLogo().getFullSize().getUrl(), mPreloadImageOptions, null);
		        	}	        	
		        }	        	
	        }
    	}
    	catch(Exception e){
    		
    	}
    }
    
    /**
     * Cached server answer for one beacon: place is null for negative, empty or failed replies,
     * and lastUpdateTime drives the one-minute freshness check.
     */
    public class PlaceDescrContainer {
        private PlaceDescr place;
        private String message;
        private int specialId;
        private boolean isNotification;
        private long lastUpdateTime;

        public PlaceDescrContainer(PlaceDescr place, String message, int specialId, boolean isNotification, long lastUpdateTime) {
            this.place = place;
            this.message = message;
            this.specialId = specialId;
            this.isNotification = isNotification;
            this.lastUpdateTime = lastUpdateTime;
        }

        public PlaceDescr getPlace() {
            return place;
        }

        public String getMessage() {
            return message;
        }

        public int getSpecialId() {
            return specialId;
        }

        public long getLastUpdateTime() {
            return lastUpdateTime;
        }

        public void setLastUpdateTime(long time) {
            this.lastUpdateTime = time;
        }

        public boolean isNotification() {
            return isNotification;
        }
    }

    /**
     * Identifies a beacon by uuid, major and minor, optionally with the callback that receives the
     * result.
     */
    public class BeaconWrapper {
        public String uuid;
        public String major;
        public String minor;
        public Callback callback;

        public BeaconWrapper(String uuid, String major, String minor) {
            this(uuid, major, minor, null);
        }

        public BeaconWrapper(String uuid, String major, String minor, Callback callback) {
            this.uuid = uuid;
            this.major = major;
            this.minor = minor;
            this.callback = callback;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof BeaconWrapper) {
                BeaconWrapper other = (BeaconWrapper) o;
                result = checkEquality(uuid, other.uuid) &&
                        checkEquality(major, other.major) &&
                        checkEquality(minor, other.minor);
            }
            return result;
        }

        private boolean checkEquality(String first, String second) {
            // Returns false whenever either value is null, so wrappers with a null field never
            // compare equal.
            return (first != null && second != null) ? first.equals(second) : false;
        }
    }
}
