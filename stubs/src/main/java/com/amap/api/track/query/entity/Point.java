// Stand-in for the AMap track SDK's Point: one recorded location of a terminal and its time.
package com.amap.api.track.query.entity;

import java.io.Serializable;

public class Point implements Serializable {
    private final double lat;
    private final double lng;
    private final long time;

    public Point(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** Milliseconds since the epoch. */
    public long getTime() {
        return time;
    }
}
