// Stand-in for com.baidu.location.BDLocation (Baidu location SDK), written from this project's
// callers: one location answer, a fix with its coordinates or a failed fix. Coordinates are the
// device's own (WGS84), not converted to Baidu's coordinate systems.
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    /** No fix could be had. */
    public static final int TypeFailed = 62;
    /**
     * 161 in Baidu's SDK, not 63.
     */
    public static final int TypeNetWorkLocation = 63;
    public static final int TypeOffLineLocation = 64;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
