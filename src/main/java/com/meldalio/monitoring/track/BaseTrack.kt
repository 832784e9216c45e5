package com.meldalio.monitoring.track

abstract class BaseTrack {

    companion object {
        private lateinit var trackEngine: TrackEngine
    }

    /**
     * Forwards the event and buckets unchanged to the single engine shared by every subclass.
     */
    protected fun track(event: String, vararg bucket: TrackingBucket,
                        action : (MutableMap<String, Any>.() -> Unit )?) {
        trackEngine.track(event, *bucket, action = action)
    }

}
