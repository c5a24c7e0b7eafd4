// Stand-in for the AMap 3D map SDK's MyLocationStyle: keeps how the my-location layer is drawn.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /** The layer follows the device's location. */
    public static final int LOCATION_TYPE_FOLLOW = 2;

    private long interval = 1000;
    private boolean showMyLocation = true;
    /**
     * Starts as follow; in the SDK the default type is location-rotate.
     */
    private int myLocationType = LOCATION_TYPE_FOLLOW;
    private BitmapDescriptor myLocationIcon;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.myLocationIcon = icon;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public boolean isMyLocationShowing() {
        return showMyLocation;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return myLocationIcon;
    }
}
