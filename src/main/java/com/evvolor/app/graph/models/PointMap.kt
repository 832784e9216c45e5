package com.evvolor.app.graph.models

import android.util.Pair
import java.util.HashMap

// This is a helper class that helps to track the tooltip message of each point that we want to be with a tooltip
class PointMap {
    val pointMap = HashMap<Int, Triple<Float, Float, String>>()
    fun addPoint(
        xLocation: Int,
        pair: Pair<Float, Float>,
        toolTipMessage: String
    ) {
        // Keyed by x, so a later point at the same x replaces the earlier one.
        pointMap[xLocation] = Triple(pair.first, pair.second, toolTipMessage)
    }

    fun get(xLocation: Int): GraphPoint {
        if (pointMap.containsKey(xLocation)) {
            return GraphPoint(xLocation, pointMap[xLocation])
        }

        // An unknown x yields zero coordinates and an empty message instead of null.
        return GraphPoint(
            xLocation,
            Triple( 
                0f,
                0f,
                ""
            )
        )
    }
}
