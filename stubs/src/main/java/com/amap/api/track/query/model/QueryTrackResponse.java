// Stand-in for the AMap track SDK's QueryTrackResponse: the tracks a query found, or why it failed.
package com.amap.api.track.query.model;

import com.amap.api.track.query.entity.Track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Made only through success, which sets an empty error message, or failure, which sets an empty
 * track list.
 */
public class QueryTrackResponse {
    private final boolean success;
    private final String errorMsg;
    private final ArrayList<Track> tracks;

    private QueryTrackResponse(boolean success, String errorMsg, List<Track> tracks) {
        this.success = success;
        this.errorMsg = errorMsg;
        this.tracks = new ArrayList<>(tracks);
    }

    public static QueryTrackResponse success(List<Track> tracks) {
        return new QueryTrackResponse(true, "", tracks);
    }

    public static QueryTrackResponse failure(String errorMsg) {
        return new QueryTrackResponse(false, errorMsg, Collections.<Track>emptyList());
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ArrayList<Track> getTracks() {
        return tracks;
    }
}
