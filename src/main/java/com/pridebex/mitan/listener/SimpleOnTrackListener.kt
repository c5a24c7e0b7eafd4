package com.pridebex.mitan.listener

import com.amap.api.track.OnTrackListener
import com.amap.api.track.query.model.QueryTrackResponse

/**
 * A track listener doing nothing; override only the callbacks needed.
 */
open class SimpleOnTrackListener : OnTrackListener {
    override fun onQueryTrackCallback(queryTrackResponse: QueryTrackResponse?) {
    }
}
