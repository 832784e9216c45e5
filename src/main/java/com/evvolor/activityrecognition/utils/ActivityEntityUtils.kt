/*
 * Sums, in whole minutes, how long automatic session segments overlap with manual activities.
 */
package com.evvolor.activityrecognition.utils

import com.evvolor.activityrecognition.entities.DayActivityEntity
import com.evvolor.activityrecognition.entities.UserAutomaticActivity
import com.evvolor.activityrecognition.entities.UserManualActivity
import java.util.concurrent.TimeUnit

class ActivityEntityUtils {
    companion object {

        /**
         * Compares every segment with every manual activity and adds each pair's overlap, so time
         * where two manual activities cover the same segment counts twice. Example: a segment from
         * 10:00 to 10:30 and a manual activity from 10:20 to 10:50 overlap for 600000 ms, which
         * returns 10.0. A total of 90 seconds returns 1.0, because toMinutes truncates.
         */
        fun calculateTotalOverlapTime(sessions: List<DayActivityEntity.SessionEntity>, manualActivities: List<DayActivityEntity.ActivityEntity.ManualActivity>): Float {
            val automatic = sessions.flatMap { it.segments }
            val finalAutoList: List<UserAutomaticActivity> = automatic.map { UserAutomaticActivity(it) }
            val finalManualList: List<UserManualActivity> = manualActivities.map { UserManualActivity(it) }

            // Overlap time in milliseconds
            var totalOverlapTime = 0L

            for (autoSegment in finalAutoList) {
                for (manualSegment in finalManualList) {
                    val overlapStart = autoSegment.start.time.coerceAtLeast(manualSegment.start.time)
                    val overlapEnd = autoSegment.end.time.coerceAtMost(manualSegment.end.time)

                    // Equal bounds add zero; a negative span means the pair does not overlap and
                    // is skipped.
                    if (overlapStart <= overlapEnd) {
                        totalOverlapTime += overlapEnd - overlapStart
                    }
                }
            }
            return TimeUnit.MILLISECONDS.toMinutes(totalOverlapTime).toFloat()
        }


    }
}
