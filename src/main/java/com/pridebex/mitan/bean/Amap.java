/*
 * Serializable location record holding coordinates, a location string, a locatetime value and the
 * sid, tid and trid ids, all filled by one constructor.
 */
package com.pridebex.mitan.bean;

import java.io.Serializable;

public class Amap implements Serializable {
    public double latitude;
    public double longitude;
    public String location;
    public long locatetime;
    public long sid;
    public long tid;
    public long trid;

    /**
     * The seven arguments follow field order, and two pairs of longs sit side by side, so swapped
     * arguments compile without warning.
     */
    public Amap(double latitude, double longitude, String location, long locatetime, long sid, long tid, long trid) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.location = location;
        this.locatetime = locatetime;
        this.sid = sid;
        this.tid = tid;
        this.trid = trid;
    }
}
