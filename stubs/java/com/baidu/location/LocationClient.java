// Stand-in for com.baidu.location.LocationClient (Baidu location SDK), written from this project's
// callers: a device stand-in over Android's LocationManager. start() posts one answer to the
// registered listeners on the main thread: the last known location of the GPS provider (when the
// option opens GPS), else of the network provider, as a TypeGpsLocation / TypeNetWorkLocation fix;
// with none known, or without location permission, a TypeFailed answer. stop() drops an answer
// not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final Runnable answer = this::answer;
    private LocationClientOption locOption = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption locOption) {
        this.locOption = locOption;
    }

    /**
     * Gives one answer per call; the SDK keeps answering every scanSpan ms when that is 1000 or
     * more.
     */
    public void start() {
        main.removeCallbacks(answer);
        main.post(answer);
    }

    public void stop() {
        main.removeCallbacks(answer);
    }

    private void answer() {
        BDLocation location = locate();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        if (locOption.isOpenGps()) {
            Location gps = lastKnown(LocationManager.GPS_PROVIDER);
            if (gps != null) {
                return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
            }
        }
        Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
        if (network != null) {
            return new BDLocation(BDLocation.TypeNetWorkLocation, network.getLatitude(), network.getLongitude());
        }
        return new BDLocation(BDLocation.TypeFailed, 0, 0);
    }

    private Location lastKnown(String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager == null ? null : manager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            // No permission for this provider, or the device has no such provider.
            return null;
        }
    }
}
