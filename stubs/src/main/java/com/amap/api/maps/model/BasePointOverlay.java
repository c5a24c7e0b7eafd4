// Stand-in for the AMap 3D map SDK's BasePointOverlay: a point on the map whose position a
// MovingPointOverlay moves.
package com.amap.api.maps.model;

public abstract class BasePointOverlay {
    private LatLng position;

    protected BasePointOverlay(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
