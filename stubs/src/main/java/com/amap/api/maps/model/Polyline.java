// Stand-in for the AMap 3D map SDK's Polyline: a line added to an AMap, keeping its options and
// colour; remove() takes it off the map it was added to.
package com.amap.api.maps.model;

import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;
    private int color = 0xff000000;

    /** @param map the owning map's list of polylines, which remove() leaves */
    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(options.getPoints());
    }

    public PolylineOptions getOptions() {
        return options;
    }

    public void remove() {
        map.remove(this);
    }
}
