// Stand-in for the AMap location SDK's AMapLocationClient: each startLocation reports, on the main
// thread, the platform's newest last known location (LocationManager) with its Geocoder address,
// error code 0; or an error code and text when there is no permission or no location.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_LOCATION = 13;

    private static Context geocoderContext;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the AMap SDK, which takes fresh fixes and by default keeps reporting them until
     * stopLocation, this works out one result at once on the calling thread from last known
     * locations and posts it to the main thread once.
     */
    public void startLocation() {
        final AMapLocation result = locate();
        Runnable report = new Runnable() {
            @Override
            public void run() {
                pending.remove(this);
                if (listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        };
        pending.add(report);
        mainHandler.post(report);
    }

    /** Drops the results not yet reported. */
    public void stopLocation() {
        for (Runnable report : pending) {
            mainHandler.removeCallbacks(report);
        }
        pending.clear();
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(ERROR_NO_PERMISSION, "no location permission");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                Location location;
                try {
                    location = manager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    continue;
                }
                // Of the option only the mock flag is read; the purpose and mode set on it change
                // nothing here.
                if (location == null || (!option.isMockEnable() && location.isFromMockProvider())) {
                    continue;
                }
                if (newest == null || location.getTime() > newest.getTime()) {
                    newest = location;
                }
            }
        }
        if (newest == null) {
            return new AMapLocation(ERROR_NO_LOCATION, "no location available");
        }
        return new AMapLocation(newest, addressOf(newest));
    }

    /**
     * The one Geocoder that the clients of an application ask for addresses, so that a test can
     * set its answers (Robolectric's ShadowGeocoder keeps them per instance).
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != application) {
            geocoderContext = application;
            geocoder = new Geocoder(application, Locale.getDefault());
        }
        return geocoder;
    }

    private String addressOf(Location location) {
        List<Address> addresses;
        try {
            // The address comes from the platform Geocoder rather than from the AMap service the
            // SDK asks.
            addresses = getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            return "";
        }
        if (addresses == null || addresses.isEmpty()) {
            return "";
        }
        Address address = addresses.get(0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (address.getAddressLine(i) == null) {
                continue;
            }
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(address.getAddressLine(i));
        }
        return text.toString();
    }
}
