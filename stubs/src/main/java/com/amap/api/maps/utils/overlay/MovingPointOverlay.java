// Stand-in for the AMap 3D map SDK's MovingPointOverlay: keeps the points to move along and moves
// the given point overlay through them, step by step on the main thread, over the total duration.
package com.amap.api.maps.utils.overlay;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MovingPointOverlay {
    private final BasePointOverlay overlay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LatLng> points = new ArrayList<>();
    private int totalDurationSeconds;
    private int nextIndex;
    private boolean moving;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            overlay.setPosition(points.get(nextIndex));
            nextIndex++;
            if (nextIndex < points.size()) {
                handler.postDelayed(this, stepMillis());
            } else {
                moving = false;
            }
        }
    };

    public MovingPointOverlay(AMap map, BasePointOverlay overlay) {
        this.overlay = overlay;
    }

    /** Copies the points and puts the overlay on the first. */
    public void setPoints(List<LatLng> points) {
        stopMove();
        this.points.clear();
        this.points.addAll(points);
        if (!this.points.isEmpty()) {
            overlay.setPosition(this.points.get(0));
        }
    }

    public void setTotalDuration(int seconds) {
        this.totalDurationSeconds = seconds;
    }

    public void startSmoothMove() {
        stopMove();
        if (points.size() < 2) {
            return;
        }
        overlay.setPosition(points.get(0));
        nextIndex = 1;
        moving = true;
        handler.postDelayed(step, stepMillis());
    }

    public void stopMove() {
        handler.removeCallbacks(step);
        moving = false;
    }

    /** Stops the movement and lets go of the points. */
    public void destroy() {
        stopMove();
        points.clear();
    }

    public List<LatLng> getPoints() {
        return Collections.unmodifiableList(points);
    }

    public boolean isMoving() {
        return moving;
    }

    private long stepMillis() {
        return totalDurationSeconds * 1000L / (points.size() - 1);
    }
}
