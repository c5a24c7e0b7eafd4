// Stand-in for the AMap track SDK's Track: one page of a terminal's points, with the number of
// points in the whole queried range.
package com.amap.api.track.query.entity;

import java.util.ArrayList;
import java.util.List;

public class Track {
    private final int count;
    private final ArrayList<Point> points;

    public Track(int count, List<Point> points) {
        this.count = count;
        this.points = new ArrayList<>(points);
    }

    public int getCount() {
        return count;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }
}
