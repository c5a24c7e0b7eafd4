// Stand-in for the AMap 3D map SDK's Marker: a point added to an AMap, keeping its options, its
// current position and whether its info window is shown.
package com.amap.api.maps.model;

public final class Marker extends BasePointOverlay {
    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        super(options.getPosition());
        this.options = options;
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
