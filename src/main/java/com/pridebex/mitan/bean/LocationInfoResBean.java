/*
 * Serializable wrapper around a list of AMap track-query Point objects.
 */
package com.pridebex.mitan.bean;

import com.amap.api.track.query.entity.Point;

import java.io.Serializable;
import java.util.List;

public class LocationInfoResBean implements Serializable {
    public List<Point> positions;

    public LocationInfoResBean(List<Point> positions) {
        this.positions = positions;
    }
}
