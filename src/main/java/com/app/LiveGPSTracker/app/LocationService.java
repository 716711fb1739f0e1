/*
 * Gathers device position from the Play services fused provider and from the platform GPS
 * provider. It counts satellites through GnssStatus on API 24 and up, or through GpsStatus below
 * that. start registers all of these and stop removes them, while the constructor only prepares
 * callbacks and reads which providers are on. Every fix from any source is written to the
 * "lostlat", "lostlon" and "lostsignaltime" preferences through one shared editor. The last fused
 * location reaches the fused listener, and raw GPS fixes reach the location listener only while at
 * least three satellites are counted; periodic fused updates only update loc and the preferences.
 */
package com.app.LiveGPSTracker.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lib.logger.Logger;

import java.util.Iterator;

public class LocationService {

	private final String Tag = this.getClass().getName();

	/**
	 * Receives GPS provider fixes, only while satCount is at least three.
	 */
	public interface  OnLocationListener{
		void OnChangeLocation(Location l);
	}
	/**
	 * Receives the last known fused location once per start call, when one exists.
	 */
	public interface  OnFusedLocationListener{
		void OnChangeLocation(Location l);
	}

	// Update intervals in milliseconds
	private static final long UPDATE_INTERVAL = 2000;
	/**
	 * Fused updates come at most once a second even if other clients ask for faster ones.
	 */
	private static final long FASTEST_INTERVAL = 1000;

	private LocationManager manager = null;
	private Activity context = null;
	private boolean isStarted = false;
	private boolean isGPSEnabled;
	private boolean isLBSEnabled;
	private LocationRequest locationRequest;
	/**
	 * Latest fused location; null until one arrives, and not updated by raw GPS fixes.
	 */
	private Location loc;

	/**
	 * Written by the GNSS or GpsStatus callback and read by the GPS listener to gate delivery.
	 */
	private int satCount = 0;

	private boolean isGPSFixed = false;
	private FusedLocationProviderClient fusedLocationProviderClient;
	/**
	 * Single editor shared by all callbacks; each set of writes ends with commit, which writes
	 * synchronously.
	 */
	private SharedPreferences.Editor settings_editor;
	private LocationCallback locationCallback;

	private OnFusedLocationListener fusedListener;
	private OnLocationListener listener;
	private android.location.GnssStatus.Callback gnssStatusCallback;

	public LocationService(Activity con) {
		context = con;
		settings_editor = PreferenceManager.getDefaultSharedPreferences(con).edit();

		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult == null) {
					return;
				}

				// Keeps only the last location of the batch.
				for (Location location : locationResult.getLocations()) {
					// not doing any averaging right now
					loc = location;
				}

				settings_editor.putString("lostlat", String.valueOf(loc.getLatitude()));
				settings_editor.putString("lostlon", String.valueOf(loc.getLongitude()));
				// Stores the wall-clock time of receipt, not the fix time from loc.getTime().
				settings_editor.putLong("lostsignaltime", System.currentTimeMillis());
				settings_editor.commit();

				Logger.i("LocationService", "Get current location on time - " + TravelManager.getTime(loc.getTime()) +
									" lat:" + loc.getLatitude() + "; lon: " + loc.getLongitude() +
									"; provider: " + loc.getProvider(), true);
			};
		};

		// Create the location request to start receiving updates
		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(UPDATE_INTERVAL);
		locationRequest.setFastestInterval(FASTEST_INTERVAL);

		manager = (LocationManager) con
				.getSystemService(Context.LOCATION_SERVICE);

		isGPSEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// Read once here; unlike isGPSEnabled, no callback updates it.
		isLBSEnabled = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			gnssStatusCallback = new GnssStatus.Callback() {
				@Override
				public void onStarted() {
					super.onStarted();
					Logger.v(Tag, "GnsCallback onStrated", false);
				}

				@Override
				public void onStopped() {
					super.onStopped();
				}

				@Override
				public void onFirstFix(int ttffMillis) {
					super.onFirstFix(ttffMillis);
					Logger.v(Tag, "GnsCallback onFirstFix", false);
				}

				@Override
				public void onSatelliteStatusChanged(GnssStatus status) {
					super.onSatelliteStatusChanged(status);
					Logger.v(Tag, "GnsCallback onSatelliteStatusChanged. Sat count: "+(status!=null?status.getSatelliteCount():String.valueOf(0)), false);
					// getSatelliteCount counts every satellite reported, not only those used in
					// the fix, unlike the GpsStatus path below.
					satCount = status.getSatelliteCount();

					if (satCount >= 3) {
						isGPSFixed = true;
					} else {
						isGPSFixed = false;
					}
				}
			};
		}
	}

	public void start() {
		// Set before the permission check, so stop still runs its cleanup if start returned early.
		isStarted = true;

		Logger.i("LocationService", "Start location", true);

		// Returns when neither fine nor coarse location permission is granted, leaving nothing
		// registered.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// Get last known location
		fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

		// Passing the activity scopes the listener to it, so it is removed when the activity
		// stops.
		fusedLocationProviderClient.getLastLocation()
				.addOnSuccessListener(context, new OnSuccessListener<Location>() {
					@Override
					public void onSuccess(Location location) {
						// GPS location can be null if GPS is switched off
						if (location != null) {
							loc = location;
							Logger.i("LocationService", "Get last fused location on time - " + TravelManager.getTime(loc.getTime()) +
									" lat:" + loc.getLatitude() + "; lon: " + loc.getLongitude() +
									"; provider: " + loc.getProvider(), true);

							settings_editor.putString("lostlat", String.valueOf(loc.getLatitude()));
							settings_editor.putString("lostlon", String.valueOf(loc.getLongitude()));
							settings_editor.putLong("lostsignaltime", System.currentTimeMillis());
							settings_editor.commit();

							if(fusedListener != null)
								fusedListener.OnChangeLocation(loc);
								}
					}
				});

		// Must follow creation of fusedLocationProviderClient above, which startLocationUpdates
		// uses.
		startLocationUpdates();

		// A minimum time of 1 ms and a distance of 0 m request every GPS fix the provider
		// produces.
		manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 0, locationListener);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			manager.registerGnssStatusCallback(gnssStatusCallback);
		}else{
			manager.addGpsStatusListener(status_listener);
		}
	}

	public void stop() {
		// Repeated calls are ignored until start runs again.
		if (isStarted) {
			isStarted = false;

			// Null when start returned before creating the client.
			if (fusedLocationProviderClient != null)
				fusedLocationProviderClient.removeLocationUpdates(locationCallback);

			if (manager != null) {
				manager.removeUpdates(locationListener);

				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					try {
						// Exceptions are caught and printed so the rest of stop still runs.
						manager.unregisterGnssStatusCallback(gnssStatusCallback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					manager.removeGpsStatusListener(status_listener);
				}
			}

			Logger.i("LocationService", "Stop location", true);
		}
	}

	/**
	 * True only for ConnectionResult.SUCCESS; any other result code gives false.
	 */
	public static boolean checkPlayServices(Context context) {

	    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(context);

		if (result == ConnectionResult.SUCCESS)
			return true;

		return false;
	}


	/**
	 * Rebuilds the same request as the constructor and subscribes locationCallback; the null
	 * looper makes callbacks arrive on the calling thread's looper.
	 */
	private void startLocationUpdates() {
		// Create the location request to start receiving updates
		locationRequest = new LocationRequest();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		locationRequest.setInterval(UPDATE_INTERVAL);
		locationRequest.setFastestInterval(FASTEST_INTERVAL);

		// Request location updates
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return;
		}

		fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
	}

	/**
	 * Registered for the GPS provider only, so its enable and disable events track GPS alone.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			isGPSEnabled = true;
		}

		@Override
		public void onProviderDisabled(String provider) {
			isGPSEnabled = false;
		}

		@Override
		public void onLocationChanged(Location l) {
			if (l != null) {
				Logger.i("LocationService", "Get location on time - " + TravelManager.getTime(l.getTime()) +
						" lat:" + l.getLatitude() + "; lon: " + l.getLongitude() + "; Sat: " + satCount +
						"; provider: " + l.getProvider(), true);

				settings_editor.putString("lostlat", String.valueOf(l.getLatitude()));
				settings_editor.putString("lostlon", String.valueOf(l.getLongitude()));
				settings_editor.putLong("lostsignaltime", System.currentTimeMillis());
				settings_editor.commit();

				// Preferences are updated for every fix, but the listener gets it only with three
				// or more satellites counted.
				if (listener != null && satCount >= 3)
					listener.OnChangeLocation(l);
			}
		}
	};

	
	/**
	 * Pre-API-24 path that counts only satellites used in the current fix.
	 */
	GpsStatus.Listener status_listener = new GpsStatus.Listener() {

        public void onGpsStatusChanged(int event) {
            // Without fine location permission the status is not read and satCount keeps its last
            // value.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            GpsStatus status = manager.getGpsStatus(null);
            int satsCount = 0;
            final Iterable<GpsSatellite> sats = status.getSatellites();
            final Iterator<GpsSatellite> satI = sats.iterator();
            while (satI.hasNext()) {
                final GpsSatellite satellite = satI.next();
                if (satellite.usedInFix()) satsCount++;
            }
            
            satCount=satsCount;

            if (satCount >= 3) {
				isGPSFixed = true;
			} else {
				isGPSFixed = false;
			}
		}
	};

	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void addFusedLocationListener(OnFusedLocationListener l) {
		fusedListener = l;
	}

	/**
	 * Also a single slot, so a new listener replaces the old one.
	 */
	public void addLocationListener(OnLocationListener l) {
		listener = l;
	}

	/**
	 * Returns null until a fused location has been received.
	 */
	public Location getLocation() {
		return loc;
	}

	public boolean isGPSEnabled() {
		return isGPSEnabled;
	}

	public boolean isLBSEnabled() {
		return isLBSEnabled;
	}

	public boolean isStarted() {
		return isStarted;
	}
}
