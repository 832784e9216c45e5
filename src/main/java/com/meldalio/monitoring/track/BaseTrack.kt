package com.meldalio.monitoring.track

abstract class BaseTrack {

    companion object {
        var trackEngine: TrackEngine? = null
    }

    /**
     * Forwards the event and buckets unchanged to the single engine shared by every subclass;
     * dropped while no engine is set.
     */
    protected fun track(event: String, vararg bucket: TrackingBucket,
                        action : (MutableMap<String, Any>.() -> Unit )?) {
        trackEngine?.track(event, *bucket, action = action)
    }

}
