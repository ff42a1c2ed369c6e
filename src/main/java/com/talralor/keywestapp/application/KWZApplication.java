/*
 * Handles beacons for the whole app. On start it registers a beacon layout, sets up bootstrap
 * monitoring for any beacon and binds to the beacon service; once bound, it ranges every beacon in
 * reach. Each newly seen beacon gets its own monitored region keyed by its second and third
 * identifiers. Beacons nearer than the notification distance go to the discovery helper, which
 * answers through onPlaceObtained so a notification can be shown. Leaving a per-beacon region
 * drops its key, cached place and notification and stops monitoring, so the next sighting is
 * treated as new.
 */
package com.talralor.keywestapp.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.RemoteException;
import android.util.Log;

import com.talralor.keywestapp.beacon.BeaconDiscoveryHelper;
import com.talralor.keywestapp.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.simulator.BeaconSimulator;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

@EApplication
public class KWZApplication extends Application implements
		BootstrapNotifier, BeaconConsumer,
		BeaconDiscoveryHelper.Callback {
	private static final String TAG = "KWZApplication";
	/**
	 * Unique id of the catch-all bootstrap region; didExitRegion compares against it so leaving
	 * this region never clears per-beacon state.
	 */
	private static final String BOOTSTRAP = "bootstrap-region";

	private BeaconManager mBeaconManager;
	private RegionBootstrap mRegionBootstrap;
	private BackgroundPowerSaver mPowerSaver;

	/**
	 * Compared with Beacon.getDistance(), which the AltBeacon library reports in meters; only
	 * beacons closer than this trigger a place lookup.
	 */
	private static final double BEACON_NOTIFICATION_DISTANCE = 20;

	/**
	 * Keys of per-beacon regions being monitored, in the form major-minor (major 1, minor 17 gives
	 * "1-17"); since the UUID is not part of the key, beacons differing only in UUID share one
	 * entry.
	 */
	private ArrayList<String> mActiveBeaconRegions = new ArrayList<String>();

	@Bean
	NotificationHelper mNotificationHelper;

	@Bean
	BeaconDiscoveryHelper mBeaconHelper;

	@Override
	public void onCreate() {
		super.onCreate();

		// Enable iBeacon support
		mBeaconManager = BeaconManager.getInstanceForApplication(this);
		mBeaconManager.getBeaconParsers().add(
				new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

		// Null identifiers make this region match any beacon, so the bootstrap gets entry and exit
		// events for every sighting.
		Region bootstrap = new Region(BOOTSTRAP, null, null, null);
		mRegionBootstrap = new RegionBootstrap(this, bootstrap);

		mPowerSaver = new BackgroundPowerSaver(this);

		// Binding completes asynchronously; ranging is only set up in onBeaconServiceConnect once
		// the service has connected.
		mBeaconManager.bind(this);
	}

	/**
	 * Installs a simulator that always reports the same four beacons: one shared UUID, major 1,
	 * minors 17, 24, 2 and 3, each with RSSI -59 and TX power -65.
	 */
	private void simulateBeacons() {
		BeaconManager.setBeaconSimulator(new BeaconSimulator() {
			@Override
			public List<Beacon> getBeacons() {
				List<Beacon> beacons = new ArrayList<Beacon>();
				Beacon b1 = (new Beacon.Builder())
						.setId1("EFAD0CA8-ADFB-11E4-89D3-123B93F75CBA")
						.setId2("1").setId3("17").setRssi(-59).setTxPower(-65)
						.build();
				Beacon b2 = (new Beacon.Builder())
						.setId1("EFAD0CA8-ADFB-11E4-89D3-123B93F75CBA")
						.setId2("1").setId3("24").setRssi(-59).setTxPower(-65)
						.build();
				Beacon b3 = (new Beacon.Builder())
						.setId1("EFAD0CA8-ADFB-11E4-89D3-123B93F75CBA")
						.setId2("1").setId3("2").setRssi(-59).setTxPower(-65)
						.build();
				Beacon b4 = (new Beacon.Builder())
						.setId1("EFAD0CA8-ADFB-11E4-89D3-123B93F75CBA")
						.setId2("1").setId3("3").setRssi(-59).setTxPower(-65)
						.build();

				beacons.add(b1);
				beacons.add(b2);
				beacons.add(b3);
				beacons.add(b4);

				return beacons;
			}
		});
	}

	@Override
	public void onBeaconServiceConnect() {
		mBeaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
					Region region) {
				if (beacons.size() > 0) {
					 
					for (Beacon b : beacons) {
						// Same major-minor key format that becomes the region's unique id, which
						// didExitRegion later removes from the active list.
						String regionIdentifier = b.getIdentifier(1) + "-"
								+ b.getIdentifier(2);

						String uuid = String.valueOf(b.getIdentifier(0));
						String major = String.valueOf(b.getIdentifier(1));
						String minor = String.valueOf(b.getIdentifier(2));
						if (!mActiveBeaconRegions.contains(regionIdentifier)) {
							mActiveBeaconRegions.add(regionIdentifier);

							// Identifiers are parsed back from their string form so the new region
							// matches exactly this beacon's UUID, major and minor.
							Identifier id1 = Identifier.parse(String
									.valueOf(b.getIdentifier(0)));
							Identifier id2 = Identifier.parse(String
									.valueOf(b.getIdentifier(1)));
							Identifier id3 = Identifier.parse(String
									.valueOf(b.getIdentifier(2)));

							Region newRegion = new Region(regionIdentifier,
									id1, id2, id3);
							try {
								mBeaconManager.startMonitoringBeaconsInRegion(newRegion);
							} catch (RemoteException e) {
								e.printStackTrace();
							}

							Log.d(TAG, "Name: " + b.getBluetoothName());
							Log.d(TAG, "UUID: " + uuid);
							Log.d(TAG, "Major: " + major);
							Log.d(TAG, "Minor: " + minor);
							Log.d(TAG, "Region Added: " + regionIdentifier);
						}

						// Checked on every ranging cycle, even for known beacons; repeated lookups
						// are filtered inside the helper by its pending set and its one-minute
						// place cache.
						if(b.getDistance() < BEACON_NOTIFICATION_DISTANCE){
							mBeaconHelper.getPlaceByBeaconIfNeeded(uuid, major, minor, KWZApplication.this);
						}
					}
				}
			}
		});

		try {
			// An all-null region ranges every beacon that matches a registered layout and delivers
			// it to the notifier above.
			mBeaconManager.startRangingBeaconsInRegion(new Region("myRangingUniqueId",
					null, null, null));
		} catch (RemoteException e) {
		}
	}

	@Override
	public void didEnterRegion(Region region) {
		Log.d(TAG, "didEnterRegion: " + region.getUniqueId());
	}

	@Override
	public void didExitRegion(Region region) {
		Log.d(TAG, "didExitRegion: " + region.getUniqueId());

		// Only per-beacon regions created during ranging are cleaned up; the bootstrap region is
		// left alone.
		if (!region.getUniqueId().equals(BOOTSTRAP)) {
			mActiveBeaconRegions.remove(region.getUniqueId());

			// Converted with String.valueOf as in ranging, so the helper and notification entries
			// can be matched by the same uuid, major and minor strings.
			String uuid = String.valueOf(region.getId1());
			String major = String.valueOf(region.getId2());
			String minor = String.valueOf(region.getId3());

			// Dropping the cached place makes the next close sighting query the server again
			// instead of waiting for the cache to age out.
			mBeaconHelper.removeBeaconUuid(uuid, major, minor);
			mNotificationHelper.removeBeaconUuid(uuid, major, minor);

			try {
				mBeaconManager.stopMonitoringBeaconsInRegion(region);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void didDetermineStateForRegion(int state, Region region) {
		Log.d(TAG, "didDetermineStateForRegion: " + region.getUniqueId());
	}

	/**
	 * Turns the default adapter on or off only when its current state differs from the requested
	 * one.
	 */
	public static void enableBluetooth(boolean enableBluetooth) {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		boolean bluetoothOn = ba.isEnabled();

		if (enableBluetooth && !bluetoothOn) {
			ba.enable();
		} else if (!enableBluetooth && bluetoothOn) {
			ba.disable();
		}
	}

	@Override
	public void onPlaceObtained(String uuid, String major, String minor,
			BeaconDiscoveryHelper.PlaceDescrContainer place) {
		// The helper calls back only for positive notification replies, and a notification is
		// shown only when that reply also carries a place.
		if (place != null && place.getPlace() != null) {
			mNotificationHelper.showBeaconNotification(
					uuid,
					major,
					minor,
					place.getMessage(), 
					place.getPlace(),
					place.getSpecialId()
				);
		}
	}
}
