package me.core.app.im.util.app;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTBackgroundThread;

/**
 * The phone's last known location, and the countries it lies in, looked up off the main thread
 * and handed to listeners on it.
 */
public class GoogleApiLocationHelper {

    public interface LocationHelperListener {
        void onGetGeocountryCode(String isoCode);
    }

    public interface LocationCallBack {
        void onReuqestSuccess(Location location);

        void onReuqestFailed();
    }

    private static final GoogleApiLocationHelper INSTANCE = new GoogleApiLocationHelper();
    private final List<LocationHelperListener> listeners = new ArrayList<>();
    private final ArrayList<String> countryCodes = new ArrayList<>();
    private Location lastLocation;

    public static GoogleApiLocationHelper getInstance() {
        return INSTANCE;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public Location getCurrentLocation() {
        return lastLocation;
    }

    public synchronized ArrayList<String> getLastCountryCodeList() {
        return new ArrayList<>(countryCodes);
    }

    public synchronized void addLocationHelpListener(LocationHelperListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeLocationHelpListener(LocationHelperListener l) {
        listeners.remove(l);
    }

    /** The newest location any provider knows; null without permission or fix. */
    private Location readLastKnown() {
        LocationManager lm = (LocationManager) DTApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException e) {
                    return null;
                }
            }
        }
        return best;
    }

    /** Refreshes the location and its countries, then tells the listeners the first country. */
    public void updateLocation() {
        final Location location = readLastKnown();
        if (location == null) {
            return;
        }
        lastLocation = location;
        DTBackgroundThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> codes = new ArrayList<>();
                try {
                    List<Address> addresses = new Geocoder(DTApplication.getInstance(), Locale.US)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 3);
                    for (Address a : addresses) {
                        if (a.getCountryCode() != null && !codes.contains(a.getCountryCode())) {
                            codes.add(a.getCountryCode());
                        }
                    }
                } catch (Exception e) {
                    me.syvovik.app.im.log.TZLog.i("GoogleApiLocationHelper", "geocode failed " + e);
                }
                if (codes.isEmpty()) {
                    return;
                }
                synchronized (GoogleApiLocationHelper.this) {
                    countryCodes.clear();
                    countryCodes.addAll(codes);
                }
                final String iso = codes.get(0);
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        for (LocationHelperListener l : new ArrayList<>(listeners)) {
                            l.onGetGeocountryCode(iso);
                        }
                    }
                });
            }
        });
    }

    public void requestLocation(Activity activity, LocationCallBack callBack) {
        Location location = readLastKnown();
        if (location == null) {
            callBack.onReuqestFailed();
        } else {
            lastLocation = location;
            callBack.onReuqestSuccess(location);
        }
    }
}
