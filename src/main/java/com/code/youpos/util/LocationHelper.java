package com.code.youpos.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Locates the device with android.location.LocationManager and reports each fix, with its address
 * where the system can look one up, as a BDLocation on the main thread. Listening starts when the
 * helper is made (the caller has already checked the location permission): the last known
 * position comes first, then updates from the GPS and network providers until stop(). When no
 * provider is on, or no fix comes within FIX_TIMEOUT_MS, one BDLocation of type
 * BDLocation.TypeServerError is reported.
 */
public class LocationHelper {

    private static final long FIX_TIMEOUT_MS = 30000;
    private static final long MIN_UPDATE_MS = 2000;

    /** Receives each fix, or one failure (type 167). */
    public interface LocationListener {
        void onReceiveLocation(BDLocation location);
    }

    private final Context context;
    private final LocationListener listener;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService geocoding = Executors.newSingleThreadExecutor();
    private boolean stopped;
    private boolean fixReported;

    private final android.location.LocationListener updates = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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

    private final Runnable timeout = () -> {
        if (!fixReported) {
            fail();
        }
    };

    public LocationHelper(Context context, LocationListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Started on the next main-loop turn, so the caller holds this helper before any report.
        main.post(this::start);
    }

    /** Stops listening; nothing more is reported. */
    public void stop() {
        stopped = true;
        main.removeCallbacks(timeout);
        if (manager != null) {
            try {
                manager.removeUpdates(updates);
            } catch (Exception ignored) {
                // Nothing was registered.
            }
        }
        geocoding.shutdown();
    }

    @SuppressLint("MissingPermission")
    private void start() {
        if (stopped) {
            return;
        }
        if (manager == null) {
            fail();
            return;
        }
        boolean listening = false;
        Location last = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (last == null || known.getTime() > last.getTime())) {
                    last = known;
                }
                manager.requestLocationUpdates(provider, MIN_UPDATE_MS, 0, updates, Looper.getMainLooper());
                listening = true;
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider here: the other provider may still work.
            }
        }
        if (last != null) {
            report(last);
        }
        if (!listening && last == null) {
            fail();
        } else if (!fixReported) {
            main.postDelayed(timeout, FIX_TIMEOUT_MS);
        }
    }

    private void report(Location location) {
        if (stopped || location == null) {
            return;
        }
        fixReported = true;
        main.removeCallbacks(timeout);
        final BDLocation fix = new BDLocation(
                LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                location.getLatitude(), location.getLongitude());
        if (!Geocoder.isPresent()) {
            deliver(fix);
            return;
        }
        try {
            geocoding.execute(() -> {
                fillAddress(fix);
                main.post(() -> deliver(fix));
            });
        } catch (Exception e) {
            // Already stopped.
        }
    }

    @SuppressWarnings("deprecation")
    private void fillAddress(BDLocation fix) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            fix.setProvince(address.getAdminArea());
            fix.setCity(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
            StringBuilder line = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                line.append(address.getAddressLine(i));
            }
            fix.setAddrStr(line.length() > 0 ? line.toString() : null);
        } catch (Exception ignored) {
            // No address service: the fix is reported without one.
        }
    }

    private void fail() {
        BDLocation failure = new BDLocation();
        failure.setLocType(BDLocation.TypeServerError);
        deliver(failure);
    }

    private void deliver(BDLocation location) {
        if (!stopped && listener != null) {
            listener.onReceiveLocation(location);
        }
    }
}
