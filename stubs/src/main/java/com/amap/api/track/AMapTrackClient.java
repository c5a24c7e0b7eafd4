// Stand-in for the AMap track SDK's AMapTrackClient: the track service. queryTerminalTrack asks the
// stub backend's track endpoint ({BASE_URL}api/v1.0/track/points, BASE_URL from the app's manifest
// meta-data) for one page of the terminal's points in the time range, on a background thread, and
// answers the listener on the main thread.
package com.amap.api.track;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.track.query.entity.Point;
import com.amap.api.track.query.entity.Track;
import com.amap.api.track.query.model.QueryTrackRequest;
import com.amap.api.track.query.model.QueryTrackResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queries run one at a time on a single daemon worker thread, and each answer is posted to the
 * main thread. An exception, including missing BASE_URL meta-data, becomes a failed response
 * carrying its message. The SDK gathers and uploads locations using the intervals and mode it is
 * given; this client only queries, and those settings are stored but read by nothing.
 */
public class AMapTrackClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AMapTrackClient");
        thread.setDaemon(true);
        return thread;
    });
    private int gatherInterval;
    private int packInterval;
    private int locationMode;

    public AMapTrackClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Gathering and packing intervals in seconds; nothing is gathered here. */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public void queryTerminalTrack(final QueryTrackRequest request, final OnTrackListener listener) {
        executor.execute(() -> {
            QueryTrackResponse response;
            try {
                response = query(request);
            } catch (Exception e) {
                response = QueryTrackResponse.failure(e.getMessage() != null ? e.getMessage() : e.toString());
            }
            final QueryTrackResponse answer = response;
            mainHandler.post(() -> listener.onQueryTrackCallback(answer));
        });
    }

    private QueryTrackResponse query(QueryTrackRequest request) throws Exception {
        String url = baseUrl() + "api/v1.0/track/points"
                + "?sid=" + request.getServiceId()
                + "&tid=" + request.getTerminalId()
                + "&trid=" + request.getTrackId()
                + "&start=" + request.getStartTime()
                + "&end=" + request.getEndTime()
                + "&page=" + request.getPage()
                + "&page_size=" + request.getPageSize();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return QueryTrackResponse.failure("HTTP " + status);
            }
            JSONObject answer = new JSONObject(read(connection.getInputStream()));
            if (answer.optInt("code", -1) != 0) {
                return QueryTrackResponse.failure(answer.optString("message"));
            }
            JSONObject data = answer.optJSONObject("data");
            if (data == null) {
                return QueryTrackResponse.failure("no data");
            }
            int counts = data.optInt("counts");
            if (counts == 0) {
                return QueryTrackResponse.success(Collections.<Track>emptyList());
            }
            List<Point> points = new ArrayList<>();
            JSONArray array = data.optJSONArray("points");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject point = array.getJSONObject(i);
                points.add(new Point(point.getDouble("latitude"), point.getDouble("longitude"), point.getLong("locatetime")));
            }
            return QueryTrackResponse.success(Collections.singletonList(new Track(counts, points)));
        } finally {
            connection.disconnect();
        }
    }

    private String baseUrl() throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        String base = metaData != null ? metaData.getString("BASE_URL") : null;
        if (base == null) {
            throw new IllegalStateException("no BASE_URL meta-data");
        }
        return base.endsWith("/") ? base : base + "/";
    }

    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            in.close();
        }
    }
}
