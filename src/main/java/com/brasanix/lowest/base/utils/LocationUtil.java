/*
 * Answers each request once. It first hands back the first last known fix found among the enabled
 * providers. Otherwise it registers one listener on every enabled provider and arms a ten-second
 * timeout tied to that listener, so whichever of fix or timeout comes first cancels the other.
 * Only latitude and longitude are copied into the BDLocation.
 */
package com.brasanix.lowest.base.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

/**
 * Gets the position from Android's LocationManager and hands it on as a BDLocation: the last
 * known one at once, else the next fix; null when none comes within ten seconds or location
 * can't be used.
 */
public class LocationUtil {

    private static final long TIMEOUT = 10000L;

    private static LocationUtil instance;

    private LocationManager locationManager;
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface LocationDelegate {
        void onReceiveLocation(BDLocation location);
    }

    private LocationUtil(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationUtil getInstance(Context context) {
        // A new instance is made when the application's location service object differs from the
        // one held.
        if (instance == null || instance.locationManager != context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE)) {
            instance = new LocationUtil(context);
        }
        return instance;
    }

    public void requestLocation(final LocationDelegate delegate) {
        try {
            // getProviders(true) lists only enabled providers; a found fix is delivered at once on
            // the caller's thread.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    delegate.onReceiveLocation(toBDLocation(last));
                    return;
                }
            }
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The timeout was posted with this listener as its token, so removing by token
                    // cancels it; one removeUpdates stops every provider because they all share
                    // this listener.
                    handler.removeCallbacksAndMessages(this);
                    locationManager.removeUpdates(this);
                    delegate.onReceiveLocation(toBDLocation(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : locationManager.getProviders(true)) {
                // If no provider is enabled none is registered, and only the timeout answers, with
                // null.
                locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            }
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(listener);
                    delegate.onReceiveLocation(null);
                }
            }, listener, android.os.SystemClock.uptimeMillis() + TIMEOUT);
        } catch (SecurityException e) {
            // Thrown when location permission is missing; the delegate still hears back, with
            // null.
            delegate.onReceiveLocation(null);
        }
    }

    private static BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.setLatitude(location.getLatitude());
        bdLocation.setLongitude(location.getLongitude());
        return bdLocation;
    }
}
