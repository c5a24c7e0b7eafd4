// Stand-in for the AMap track SDK's track listener: receives the answer to a track query.
package com.amap.api.track;

import com.amap.api.track.query.model.QueryTrackResponse;

public interface OnTrackListener {
    void onQueryTrackCallback(QueryTrackResponse response);
}
