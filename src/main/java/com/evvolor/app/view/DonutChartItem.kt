/*
 * Holds one donut slice's whole-number percentage, which DonutChartView rewrites in place.
 */
package com.evvolor.app.view

data class DonutChartItem(
    var percentage: Int,
)
