/*
 * Singleton that reads the device's cached location and starts one-shot location updates.
 * getLastKnownLocation returns the cached fix from the best enabled provider. requestBestLocation
 * returns a cached fix at once, GPS first and then network. If no request is active, it also
 * registers one shared listener that forwards events to the stored callback. The first delivered
 * fix, or a 60 second timeout posted on the main looper, calls stopLocationUpdates, which clears
 * the pending state. The lazily fetched LocationManager, the callback, updatesRequested and
 * gpsLocated are shared by every caller of the single instance.
 */
package com.cydelor.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public class LocationModule {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile LocationModule instance;
    private       LocationManager          locationManager;
    private       WeakReference<Context>   appContext;
    private Handler  handler;
    private Runnable timeoutRunnable;
    private LocationListener locationListener;
    /**
     * Receives forwarded events. Every requestBestLocation call replaces it, including calls that
     * return early for lack of permission. The shared listener reads it when each event fires.
     */
    private LocationCallback callback;

    /**
     * 当前是否在定位
     */
    private boolean updatesRequested;
    /**
     * Set once GPS has been chosen as the update provider or has delivered a fix. While it is
     * true, later requests that would pick GPS use network instead, or passive when network is
     * disabled.
     */
    private boolean gpsLocated;

    private LocationModule() {

    }

    public static LocationModule getInstance() {
        // The outer check avoids locking once the instance exists; the inner check stops two
        // racing threads from each creating one.
        if (instance == null) {
            synchronized (LocationModule.class) {
                if (instance == null) {
                    instance = new LocationModule();
                }
            }
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation(Context context, Criteria criteria) {
        if (appContext == null || appContext.get() == null) {
            appContext = new WeakReference<>(context.getApplicationContext());
        }
        Location location = null;
        // On API 23+ fine or coarse permission must be granted; if both are missing, null is
        // returned.
        if (Build.VERSION.SDK_INT >= 23
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {

            return location;
        }

        // Also fills the cached locationManager field, which every later step here reads; null
        // means no manager could be obtained.
        if (getLocationManager(context) == null) {
            return location;
        }

        criteria = withDefaultCriteria(criteria);
        // With enabledOnly set to true, only enabled providers are considered; when none
        // qualifies, null comes back and the network provider is tried instead.
        String provider = locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(provider)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        // The network fallback may itself be disabled, in which case null is returned without
        // asking the system.
        if (isProviderEnabled(provider)) {
            location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    @SuppressLint("MissingPermission")
    public Location requestBestLocation(
            Context context, Criteria criteria, LocationCallback callback) {

        if (appContext == null || appContext.get() == null) {
            appContext = new WeakReference<>(context.getApplicationContext());
        }

        this.callback = callback;
        // 没有权限
        if (Build.VERSION.SDK_INT >= 23
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)) {
            LogUtils.logDebug("LocationModule", "getBestLocation: do not have permission, return null");
            return null;
        }

        if (getLocationManager(context) == null) {
            LogUtils.logDebug("LocationModule", "getBestLocation: LocationManager is null or provider disabled, return null");
            return null;
        }


        Location location = null;

        // Passive alone does not count, so with GPS and network both disabled this returns null
        // and requests no updates.
        if (hasEnabledProvider()) {
            // The cached GPS fix is read only when fine permission is granted, or below API 23.
            // With coarse permission alone the method goes straight to the network fix.
            if (isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && (Build.VERSION.SDK_INT < 23
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                LogUtils.logDebug("LocationModule", "getBestLocation: last known gps location = " + location);
            }
            if (location == null && isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                LogUtils.logDebug("LocationModule", "getBestLocation: last known network location = " + location);
            }
            // The cached fix found above is what this call returns; the provider chosen next only
            // feeds the background update request.
            criteria = withDefaultCriteria(criteria);
            String provider = locationManager.getBestProvider(criteria, true);
            // Example: the first call with GPS as best provider uses GPS and sets gpsLocated. A
            // second call with GPS still best switches to network, or to passive if network is
            // off.
            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                if (!gpsLocated) {
                    gpsLocated = true;
                } else {
                    provider = isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : LocationManager.PASSIVE_PROVIDER;
                }
            }
            // Returns null here even when a cached fix was found above.
            if (TextUtils.isEmpty(provider)) {
                return null;
            }
            // Only one registration is active at a time. A call made while updates are pending
            // returns the cached fix without registering again, but its callback has still
            // replaced the old one.
            if (!updatesRequested) {
                updatesRequested = true;
                /*
                 * requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener)
                 * 最小间隔五秒。
                 */
                LogUtils.logDebug("LocationModule", "getBestLocation: requestLocationUpdates, provider = " + provider);
                locationManager.requestLocationUpdates(provider, 5000, 0, getLocationListener());
                // Ensures the registration is removed after 60 seconds if no fix arrives.
                scheduleTimeout();
            }
        }
        return location;
    }

    /**
     * Can be called repeatedly; only the first call after a request removes the listener. A
     * pending timeout is cancelled.
     */
    public void stopLocationUpdates() {
        updatesRequested = false;
        if (handler != null && timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
        if (locationManager != null && locationListener != null) {
            // Dropping the reference makes getLocationListener build a new listener for the next
            // request.
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Lazily creates one listener that forwards each event to whatever callback is stored at the
     * moment the event fires.
     */
    private LocationListener getLocationListener() {
        if (locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LogUtils.logDebug("LocationModule", "onLocationChanged: location = " + location);
                    if (callback != null) {
                        callback.onLocationChanged(location);
                    }
                    // A GPS fix makes later requests use network rather than GPS.
                    if (location != null && LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                        gpsLocated = true;
                    }
                    // One-shot behaviour: the first fix ends the request and cancels the pending
                    // timeout.
                    stopLocationUpdates();
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    LogUtils.logDebug("LocationModule", "onStatusChanged: provider = " + provider + ", status = " + status);
                    if (callback != null) {
                        callback.onStatusChanged(provider, status, extras);
                    }
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogUtils.logDebug("LocationModule", "onProviderEnabled: provider = " + provider);
                    if (callback != null) {
                        callback.onProviderEnabled(provider);
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    LogUtils.logDebug("LocationModule", "onProviderDisabled: provider = " + provider);
                    if (callback != null) {
                        callback.onProviderDisabled(provider);
                    }
                }
            };
        }
        return locationListener;
    }

    /**
     * Uses the main looper, so the timeout runs on the main thread whichever thread started the
     * request.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private boolean hasEnabledProvider() {
        return isProviderEnabled(LocationManager.GPS_PROVIDER) || isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * At most one timeout is pending; stopping updates cancels it, so each request gets its own
     * full timeout.
     */
    private void scheduleTimeout() {
        if (timeoutRunnable == null) {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared before stopping because the runnable has already run, so
                    // stopLocationUpdates skips removing it from the handler.
                    timeoutRunnable = null;
                    stopLocationUpdates();
                }
            };
            getHandler().postDelayed(timeoutRunnable, 60 * 1000);
        }
    }

    /**
     * 判断某LocationProvider是否可用
     */
    private boolean isProviderEnabled(String provider) {
        // False until getLocationManager has set the field.
        return locationManager != null && locationManager.isProviderEnabled(provider);
    }


    /**
     * A supplied Criteria is used unchanged; only null gets the low-power, low-accuracy default.
     */
    private Criteria withDefaultCriteria(Criteria criteria) {
        if (criteria == null) {
            criteria = new Criteria();
            //设置低耗电
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAltitudeRequired(false);
            criteria.setBearingAccuracy(Criteria.ACCURACY_MEDIUM);
            criteria.setAccuracy(Criteria.ACCURACY_LOW);
        }
        return criteria;
    }


    /**
     * 获取系统的管理者
     */
    public LocationManager getLocationManager(Context context) {
        // The first manager obtained is cached and later contexts are ignored. A null context
        // throws NullPointerException here; it is caught and the field stays null, so callers
        // return null.
        try {
            if (locationManager == null) {
                locationManager = (LocationManager) context.
                        getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return locationManager;
    }

    /**
     * No-op base class, so callers override only the events they need; it receives what the
     * internal listener forwards.
     */
    public static class LocationCallback implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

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
    }
}
