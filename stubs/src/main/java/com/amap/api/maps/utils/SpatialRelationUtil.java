// Stand-in for the AMap 3D map SDK's SpatialRelationUtil: finds the point of a polyline nearest to
// a given point.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class SpatialRelationUtil {
    private SpatialRelationUtil() {
    }

    /**
     * Returns the index of the start of the polyline's segment nearest to {@code point} and the
     * nearest point on that segment, or null for an empty line. Distances are measured in a local
     * plane around {@code point} (longitude scaled by the cosine of its latitude).
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> line, LatLng point) {
        if (line == null || line.isEmpty() || point == null) {
            return null;
        }
        if (line.size() == 1) {
            return new Pair<>(0, line.get(0));
        }
        double scale = Math.cos(Math.toRadians(point.latitude));
        int bestIndex = 0;
        LatLng bestPoint = line.get(0);
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < line.size() - 1; i++) {
            LatLng a = line.get(i);
            LatLng b = line.get(i + 1);
            double ax = (a.longitude - point.longitude) * scale;
            double ay = a.latitude - point.latitude;
            double dx = (b.longitude - a.longitude) * scale;
            double dy = b.latitude - a.latitude;
            double lengthSquared = dx * dx + dy * dy;
            double t = lengthSquared == 0 ? 0 : -(ax * dx + ay * dy) / lengthSquared;
            t = Math.max(0, Math.min(1, t));
            double qx = ax + t * dx;
            double qy = ay + t * dy;
            double distance = qx * qx + qy * qy;
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
                bestPoint = t == 0 ? a : t == 1 ? b : new LatLng(a.latitude + t * (b.latitude - a.latitude),
                        a.longitude + t * (b.longitude - a.longitude));
            }
        }
        return new Pair<>(bestIndex, bestPoint);
    }
}
