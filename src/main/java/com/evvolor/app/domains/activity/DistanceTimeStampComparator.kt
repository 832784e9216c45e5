/*
 * Orders HealthConnectConnectionViewModel.DistanceTimeStamp values by their instant, earliest
 * first, so sorting with it yields chronological order.
 */
package com.evvolor.app.domains.activity

class DistanceTimeStampComparator :
    java.util.Comparator<HealthConnectConnectionViewModel.DistanceTimeStamp> {
    override fun compare(
        o1: HealthConnectConnectionViewModel.DistanceTimeStamp,
        o2: HealthConnectConnectionViewModel.DistanceTimeStamp
    ) = compareValues(o1.instant, o2.instant)
}
