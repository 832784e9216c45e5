/*
 * Static helpers that read the current day's entity from DaysActivityManager and derive goals from
 * it.
 */
package com.evvolor.activityrecognition.dailyActivity;

import com.evvolor.activityrecognition.entities.DayActivityEntity;
import com.evvolor.activityrecognition.utils.ActivityUtils;
import com.evvolor.core.UserEvvolor;

public class DailyActivityUtils {

    public static DayActivityEntity getDayActivityEntity() {
        return DaysActivityManager.getInstance().getToday();
    }

    public static long getContinuityGoalInMillis() {
        int continuity = getDayActivityEntity().getActivity().getContinuityLengthGoal();
        // The goal is stored in minutes; 30 gives 30 * 60 * 1000 = 1,800,000 ms.
        return continuity * 60 * 1000L;
    }

    public static int getWeeklyGoal() {
        DayActivityEntity dayActivityEntity = getDayActivityEntity();
        return ActivityUtils.getWeekItem(UserEvvolor.getInstance(), dayActivityEntity.getRecord_week_start_date()).getGoal();
    }

}
