package com.ixtaren.internal.api.types

import app.sdk.model.WifiScanResult

/**
 * A trail payload item: a motion record or a wifi scan.
 */
class TrailPayload(val motionRecord: GoogleMotionReading? = null, val wifi: List<WifiScanResult>? = null)
