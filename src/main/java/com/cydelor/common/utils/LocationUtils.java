package com.cydelor.common.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;

/**
 * The device's position for matching: the best cached fix (GPS first, then network), which also
 * starts a one-off update through LocationModule. Null without permission or a fix.
 */
public class LocationUtils {

    /** A latitude/longitude pair in degrees. */
    public static class MyLocationModel {
        private final double latitude;
        private final double longitude;

        public MyLocationModel(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static MyLocationModel getLocation(Context context, Criteria criteria) {
        if (context == null) {
            return null;
        }
        Location location = LocationModule.getInstance()
                .requestBestLocation(context, criteria, new LocationModule.LocationCallback());
        return location == null ? null : new MyLocationModel(location.getLatitude(), location.getLongitude());
    }

    public static void stopLocation(Context context) {
        LocationModule.getInstance().stopLocationUpdates();
    }

    public static void stopLocationUpdates(Context context) {
        stopLocation(context);
    }
}
