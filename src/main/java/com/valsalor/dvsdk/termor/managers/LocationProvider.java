/*
 * Caches the last GPS fix in static fields shared by every instance, so getLastLocation returns
 * whatever the most recent successful read stored, or null before any. updateLocation refreshes
 * only when the interval has passed, fine-location permission is granted and GPS is enabled.
 */
package com.valsalor.dvsdk.termor.managers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.valsalor.dvsdk.termor.response.LogLevel;

public class LocationProvider {
    private static Location lastLocation = null;
    private static long lastLocationTime = 0;
    private final com.valsalor.dvsdk.termor.report.ViewabilityListener logger;

    LocationProvider(com.valsalor.dvsdk.termor.report.ViewabilityListener logger) {
        this.logger = logger;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    @SuppressLint("MissingPermission")
    void updateLocation(Context context, int refreshRateMins) {
        // refresh no more often than every 5 minutes
        if (refreshRateMins < 5) {
            refreshRateMins = 5;
        }

        long currentTime = System.currentTimeMillis();
        // Example: a requested 2 minutes is raised to 5, giving 300000 ms. The 60000L literal
        // keeps the product in long arithmetic.
        long diff = refreshRateMins * 60000L;
        if(lastLocationTime + diff < currentTime && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION)){
            try {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // With GPS disabled nothing is stored, and the old timestamp lets the next call
                // try again.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    // The time is recorded even when getLastKnownLocation returns null, so no new
                    // read happens until the interval passes.
                    lastLocationTime = System.currentTimeMillis();
                }
            } catch (Exception ex) {
                logger.onLog(ex.getMessage(), LogLevel.ERROR);
                ex.printStackTrace();
            }
        }
    }
}
