/*
 * Shows one system notification per beacon for a place and maps each beacon to one slot in a fixed
 * pool, so new and repeated sightings share a small set of notification ids.
 * showBeaconNotification checks that the beacon has not been notified since it was last cleared
 * and that the app's preferences allow notifications. It then asks computeBeaconNotificationId for
 * a slot and posts a notification whose tap opens the main screen with the place serialized as
 * JSON. removeBeaconUuid clears the shown mark and cancels the notification, which
 * hideBeaconNotification finds through getBeaconNotificationId. The shown set and slot list are
 * in-memory state of this singleton bean.
 */
package com.talralor.keywestapp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.talralor.keywestapp.MainActivity_;
import com.talralor.keywestapp.R;
import com.talralor.keywestapp.model.server.PlaceDescr;
import com.talralor.keywestapp.util.Util;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * One shared instance through AndroidAnnotations, so the shown set and the slot list are the same
 * for every caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class NotificationHelper {
    /**
     * Slot numbers 0 to 19 are offset by this, giving notification ids 1011 to 1030.
     */
    public static final int BEACON_NOTIFICATION_BASE_ID = 1011;
    /**
     * Offset for PendingIntent request codes, 1012 to 1031; each slot gets its own code, so
     * FLAG_UPDATE_CURRENT replaces the extras of that slot's intent only.
     */
    public static final int BEACON_REQ_BASE_CODE = 1012;
    /**
     * Size of the slot pool; once it is full, the least recently assigned beacon gives up its
     * slot.
     */
    public static final int MAX_BEACON_NOTIFICATIONS = 20;

    /**
     * Android reads this as a 300 ms delay, 300 ms of vibration, then a 300 ms pause.
     */
    private static final long[] VIBRATE_PATTERN = {300, 300, 300};

    @RootContext
    Context mContext;

    /**
     * Beacon keys from Util.idForBeacon that have already been notified; only removeBeaconUuid
     * takes a key out, so a beacon notifies again only after that.
     */
    private Set<String> mAlreadyShownBeacons = new HashSet<>();

    /**
     * Beacon-to-slot pairs, ordered from least to most recently assigned;
     * computeBeaconNotificationId moves a reused entry to the tail, so the head is always the one
     * evicted.
     */
    private LinkedList<BeaconNotificationWrapper> mBeaconNotifications = new LinkedList<>();

    private class BeaconNotificationWrapper {
        public String beaconId;

        public int notificationId;

        public BeaconNotificationWrapper(String beacon, int notification) {
            beaconId = beacon;
            notificationId = notification;
        }

        /**
         * Compares only beaconId, so the slot search can match a probe whose notificationId is -1;
         * a null beaconId never equals anything.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o instanceof BeaconNotificationWrapper && beaconId != null) {
                String otherId = ((BeaconNotificationWrapper) o).beaconId;
                result = beaconId.equals(otherId);
            }
            return result;
        }
    }

    public void showBeaconNotification(String uuid, String major, String minor, String title, PlaceDescr place, int specialId) {
        // A uuid and a place name for the text are required; any other call is ignored silently.
        if (uuid != null && !uuid.isEmpty() && place != null && place.getName() != null) {


            if (!mAlreadyShownBeacons.contains(Util.idForBeacon(uuid, major, minor))) {
                SharedPreferences prefs = mContext.getSharedPreferences("keywest_prefs", Context.MODE_PRIVATE);
                boolean areNotificationsEnabled = prefs.getBoolean("notifications_enabled", true);
                long turnOnTime = prefs.getLong("notifications_turn_on_time", Long.MAX_VALUE);

                // Shows when the enabled flag is set or the stored turn-on time has passed;
                // missing keys default to enabled and to a time that is never reached. When
                // skipped here, the beacon is not marked as shown, so a later call can still
                // notify.
                if (areNotificationsEnabled || turnOnTime <= System.currentTimeMillis()) {
                    int notificationId = computeBeaconNotificationId(uuid, major, minor);
                    NotificationManager notificationManager =
                            (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent intent = new Intent(mContext, MainActivity_.class);
                    // The main screen gets the place as JSON under place_descr_json, plus
                    // special_id.
                    String jsonStr = new Gson().toJson(place, PlaceDescr.class);
                    intent.putExtra("place_descr_json", jsonStr);
                    intent.putExtra("special_id", specialId);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId + BEACON_REQ_BASE_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Notification.Builder builder = new Notification.Builder(mContext)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(place.getName())
                            .setContentIntent(pendingIntent)
                            .setVibrate(VIBRATE_PATTERN)
                            .setAutoCancel(true)
                            .setSound(soundUri);

                    notificationManager.notify(notificationId + BEACON_NOTIFICATION_BASE_ID, buildNotification(builder));
                    // Marked only after notify; for example, slot 3 posts id 1014, and this key
                    // then blocks repeats until it is removed.
                    mAlreadyShownBeacons.add(Util.idForBeacon(uuid, major, minor));
                }
            }
        }
    }

    /**
     * Looks the slot up without assigning one, so an unknown beacon (-1) cancels nothing; its
     * entry stays in the slot list.
     */
    public void hideBeaconNotification(String uuid, String major, String minor) {
        int notificationId = getBeaconNotificationId(uuid, major, minor);
        if (notificationId >= 0) {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId + BEACON_NOTIFICATION_BASE_ID);
        }
    }

    private Notification buildNotification(Notification.Builder builder) {
        // Builder.build() exists from API 16 (Jelly Bean); older releases use getNotification().
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
    }

    public void removeBeaconUuid(String uuid, String major, String minor) {
        if (uuid != null && !uuid.isEmpty()) {
            mAlreadyShownBeacons.remove(Util.idForBeacon(uuid, major, minor));
            hideBeaconNotification(uuid, major, minor);
        }
    }

    /**
     * Returns a slot from 0 to 19. A known beacon keeps its slot and moves to the tail. Otherwise
     * it gets the next unused index while fewer than 20 are held, or else takes the head's slot.
     * Example: with 20 entries and slot 7 at the head, a new beacon gets 7, and its notification
     * replaces the old beacon's posted one under id 1018.
     */
    public int computeBeaconNotificationId(String uuid, String major, String minor) {
        BeaconNotificationWrapper bnw = new BeaconNotificationWrapper(Util.idForBeacon(uuid, major, minor), -1);
        ListIterator<BeaconNotificationWrapper> iterator = mBeaconNotifications.listIterator();
        while (iterator.hasNext()) {
            BeaconNotificationWrapper existing = iterator.next();
            if (existing.equals(bnw)) {
                bnw.notificationId = existing.notificationId;
                iterator.remove();
                break;
            }
        }
        if (bnw.notificationId >= 0) {
            mBeaconNotifications.add(bnw);
        } else if (mBeaconNotifications.size() < MAX_BEACON_NOTIFICATIONS) {
            // Entries are only added, or removed and re-added one for one, so the slots in use are
            // 0 to size-1 and size is the first free one.
            bnw.notificationId = mBeaconNotifications.size();
            mBeaconNotifications.add(bnw);
        } else {
            bnw.notificationId = mBeaconNotifications.getFirst().notificationId;
            mBeaconNotifications.removeFirst();
            mBeaconNotifications.add(bnw);
        }
        return bnw.notificationId;
    }

    /**
     * A read-only lookup that, unlike computeBeaconNotificationId, neither assigns a slot nor
     * reorders the list.
     */
    public int getBeaconNotificationId(String uuid, String major, String minor) {
        String beaconId = Util.idForBeacon(uuid, major, minor);
        for (BeaconNotificationWrapper bnw : mBeaconNotifications) {
            if (beaconId != null && beaconId.equals(bnw.beaconId)) {
                return bnw.notificationId;
            }
        }
        return -1;
    }
}
