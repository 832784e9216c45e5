/*
 * Gathers helpers for activity tracking: weekly plans and week items stored in the daily-activity
 * database, calorie estimates from active minutes, per-session continuity totals, and a permission
 * check. Week items are cached in a static list that is built from all stored days and plans on
 * first read. setWeekItems and setWeeksPlan clear that cache after writing, so the next read
 * rebuilds it. When a week item is missing, the code writes a log dump, records a crash and starts
 * a plan request, and it hands back a substitute item at once.
 */
package com.evvolor.activityrecognition.utils;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.PermissionChecker;

import com.google.gson.Gson;
import com.evvolor.activityrecognition.activityDetection.ActivityType;
import com.evvolor.activityrecognition.dailyActivity.DaysActivityManager;
import com.evvolor.activityrecognition.dailyActivity.api.PlanCallback;
import com.evvolor.activityrecognition.dailyActivity.api.PlanRequest;
import com.evvolor.activityrecognition.dailyActivity.db.DailyActivityDatabase;
import com.evvolor.activityrecognition.dailyActivity.model.UserExtraData;
import com.evvolor.activityrecognition.dailyActivity.model.WeekItem;
import com.evvolor.activityrecognition.dailyActivity.model.WeekPlan;
import com.evvolor.activityrecognition.entities.DayActivityEntity;
import com.evvolor.core.Core;
import com.evvolor.core.SDKsLink;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.callbacks.RenewTokenCallback;
import com.evvolor.core.api.callbacks.SaveCallback;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.resource.Resource;
import com.evvolor.core.utils.Utils;
import com.evvolor.encryption.DataConverter;
import com.evvolor.logger.Logger;

import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivityUtils {

    private static final HashMap<String, Integer> weekIndex = new HashMap<>();
    /**
     * A null value means the cache has not been built yet, or was cleared after a write.
     */
    private static List<WeekItem> weekItemList = null;
    /**
     * Built on first use and kept until plans or week items are stored through this class, so
     * later day changes alone are not reflected here.
     */
    private static List<WeekItem> getWeekItemList() {
        if(weekItemList == null) {
            List<DayActivityEntity> dayActivityEntities = DaysActivityManager.getInstance().getAll();
            List<WeekPlan> weekPlans = getWeeksPlan();
            weekItemList = createWeekItems(dayActivityEntities, weekPlans);
        }
        return weekItemList;
    }

    public static List<WeekPlan> getWeeksPlan() {
        return DailyActivityDatabase.getInstance().weekActivityDao().getAllPlanSync();
    }

    /**
     * Clearing the cache after the insert makes the next read rebuild from the database instead of
     * returning the old list.
     */
    public static void setWeekItems(List<WeekItem> weekItems) {
        DailyActivityDatabase.getInstance().weekActivityDao().insertWeekItems(weekItems);
        weekItemList = null;
    }

    /**
     * Matches on the exact start string, so callers must pass the same format as the stored
     * starts. On a miss the returned substitute is never added to the cache, so each later lookup
     * of the same start repeats the reporting and the request.
     */
    public static WeekItem getWeekItem(UserEvvolor user, String start) {
        List<WeekItem> weekItems = getWeekItemList();
        if(weekItems != null)   {
            for (WeekItem item : weekItems) {
                if (item.getStart().equals(start))
                    return item;
            }
        }
        Logger.d("UserEvvolorUtils", "Cannot find week item: "+start);
        writeUserDataToLogFile();

        String msg = "Cannot find week item: "+start+" weekItems Size: "+ (weekItems == null ? 0 : weekItems.size());

        SDKsLink.getInstance().handle("RECORD_CRASH", new Exception(msg));

        PlanCallback.PlanListener planListener = new PlanCallback.PlanListener() {
            @Override
            public void onPlanChange() {
                Logger.d("UserEvvolorUtils","Plan onPlanChange");
            }

            @Override
            public void onError(@NonNull Resource<String> code, boolean wasRegistered) {
                Logger.d("UserEvvolorUtils","Plan onError");
            }
        };
        ApiRequest request = new PlanRequest();
        // PlanCallback is wrapped first by RenewTokenCallback and then by SaveCallback, and each
        // wrapper is also given the request. This method returns without waiting for the response,
        // and the listener only logs.
        request.enqueue(
                new SaveCallback<>(
                        new RenewTokenCallback<>(
                                new PlanCallback(planListener),
                                request
                        ),
                        request
                )
        );

        WeekItem item = new WeekItem();
        item.setStart(start);

        // The substitute copies goal, program and daily-goal target from the last list element.
        // With a null or empty list it keeps only its start. Any exception while copying is
        // logged, and the partly filled item is still returned.
        if(weekItems != null && !weekItems.isEmpty()) {
            try {
                WeekItem lastItem = weekItems.get(weekItems.size() - 1);
                item.setGoal(lastItem.getGoal());
                item.setProgram(lastItem.getProgram());
                item.setTargetDailyGoalMet(lastItem.getTargetDailyGoalMet());
            } catch (Exception e) {
                Logger.e("UserEvvolorUtils", e.getLocalizedMessage());
            }
        }
        return item;
    }

    public static void setWeeksPlan(List<WeekPlan> weekPlans) {
        DailyActivityDatabase.getInstance().weekActivityDao().insertWeekPlans(weekPlans);
        // This clears the cache just as setWeekItems does, so the migration in getWeekPlan also
        // resets week items.
        weekItemList = null;
    }

    /**
     * The database is tried first. On a miss, the whole plan list in the legacy "UserEvvolor"
     * preference is migrated, week items are rebuilt, and the database is queried again. Still
     * absent returns null.
     */
    public static WeekPlan getWeekPlan(String start) {
        WeekPlan weekPlan = DailyActivityDatabase.getInstance().weekActivityDao().getWeekPlanSync(start);
        if(weekPlan == null) {
            // Fall back to migrating the plans stored in the legacy preferences
            String userWeekPlanString = Core.getInstance()
                    .getObscuredSharedPreferences()
                    .getString("UserEvvolor", null);

            if(userWeekPlanString != null) {
                Logger.d("UserEvvolorUtils", "migrate week plan");
                Gson gson = new Gson();
                UserExtraData userWeekPlan = gson.fromJson(userWeekPlanString, UserExtraData.class);
                List<WeekPlan> list = userWeekPlan.getWeeksPlan();
                // A stored preference with no plan list leaves weekPlan null, and nothing is
                // migrated.
                if(list != null) {
                    setWeeksPlan(list);
                    UserActivityManager.Companion.createWeekItems();
                    weekPlan = DailyActivityDatabase.getInstance().weekActivityDao().getWeekPlanSync(start);
                }
            }

            if(weekPlan == null)
                Logger.d("UserEvvolorUtils", "Cannot find week plan: "+start);
        }
        return weekPlan;
    }

    /**
     * Items built from plans come first, in plan order. After that, each day either opens a new
     * item at the front of the list or adjusts the front item. Only index 0 is compared, so days
     * must arrive grouped by week start; a week that shows up again later gets a second item.
     */
    public static List<WeekItem> createWeekItems(List<DayActivityEntity> daysActivityEntities,
                                                 List<WeekPlan> weekPlans) {
        List<WeekItem> weekItems = new ArrayList<>();
        for(WeekPlan weekPlan : weekPlans) {
            WeekItem item = new WeekItem();
            item.from(weekPlan);
            weekItems.add(item);
        }

        DateFormat df = Utils.dateFormatterServer;
        int i = 0;
        for(DayActivityEntity dayActivityEntity : daysActivityEntities) {
            // The front item is the one a day created most recently, or the first plan item if no
            // day has created one yet.
            WeekItem lastItem = weekItems.isEmpty() ? null : weekItems.get(0);
            String start = dayActivityEntity.getRecord_week_start_date();
            if(lastItem == null || !lastItem.getStart().equals(start)) {
                WeekItem item = new WeekItem();
                item.setGoal(dayActivityEntity.getActivity().getGoal());
                Date startDate;
                try {
                    // An unparsable start falls back to the current date only for working out the
                    // end; the raw start string is still stored.
                    startDate = Utils.dateFormatterServer.parse(start);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    startDate = new Date();
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                // The end is six days after the start, giving a seven-day week counted
                // inclusively.
                cal.add(Calendar.DATE, 6);
                String end = df.format(cal.getTime());
                item.setStart(start);
                item.setEnd(end);
                int program = dayActivityEntity.getActivity().getProgram();
                // A program of zero or less leaves the item's default program in place.
                if(program > 0) {
                    item.setProgram(program);
                }
                item.setTargetDailyGoalMet(dayActivityEntity.getActivity().getTargetDailyGoalMet());
                weekItems.add(0, item);
                // The day counter restarts at 1 for the day that opened this week.
                i = 1;
            } else {
                // For items with no first-week goal and no week number, the goal becomes the day's
                // goal times the number of days seen, up to the fifth day. With a daily goal of
                // 30, the third day sets 90, and days six onward leave it as it is. Because of
                // short-circuit evaluation, i is not incremented when the first condition fails.
                // Since i starts at 0, a first day that matches a plan item counts as day 1.
                if(lastItem.getFirstWeekGoal() == -1 && ++i <= 5
                        && lastItem.getWeek() == -1)
                    lastItem.setGoal(dayActivityEntity.getActivity().getGoal() * i);
            }
        }

        return weekItems;
    }

    public static double calculateDailyCalories(DayActivityEntity.ActivityEntity activity,
                                                 boolean considerTotalManual) {
        // When manual activity is included, its time is priced at the walking rate.
        return  getCalories(ActivityType.WALK,
                activity.getWalking_active_time()) +
                getCalories(ActivityType.RUN,
                        activity.getRunning_active_time()) +
                getCalories(ActivityType.CYCLE,
                        activity.getCycling_active_time()) +
                (considerTotalManual ? getCalories(ActivityType.WALK,
                        activity.getManualActivityTotal()) : 0);
    }

    public static List<DayActivityEntity.ActivityEntity.ContinuityEntity> getContinuities(DayActivityEntity dayActivityEntity) {
        List<DayActivityEntity.ActivityEntity.ContinuityEntity> list = new ArrayList<>();
        // Builds one continuity per session by summing the minutes of its valid segments by
        // activity type. Types other than walk, run and cycle add nothing.
        for(DayActivityEntity.SessionEntity session : dayActivityEntity.getSessions()) {
            DayActivityEntity.ActivityEntity.ContinuityEntity continuity = new DayActivityEntity.ActivityEntity.ContinuityEntity();
            continuity.setTimestamp(session.getTimestamp());
            for(DayActivityEntity.SessionEntity.SegmentEntity segment : session.getSegments()) {
                if (segment.isValid()) {
                    // This is the fallback when the timestamps cannot be parsed: the duration
                    // divided by 60, so 90 gives 1.5.
                    float time = (float) (segment.getDuration()) / 60;
                    try {
                        Date end = Utils.activityDateFormat.parse(segment.getEnd_time());
                        Date start = Utils.activityDateFormat.parse(segment.getStart_time());
                        // Elapsed time from the two timestamps replaces the duration. It is cut to
                        // whole seconds before dividing, so 150500 ms gives 150 s, which is 2.5
                        // minutes.
                        time = (float) TimeUnit.MILLISECONDS.toSeconds(end.getTime() - start.getTime()) / 60;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ActivityType activityType = ActivityType.Companion.parse(segment.getActivity_type());
                    switch (activityType) {
                        case WALK:
                            continuity.setWalking_time(continuity.getWalking_time() + time);
                            break;
                        case RUN:
                            continuity.setRunning_time(continuity.getRunning_time() + time);
                            break;
                        case CYCLE:
                            continuity.setCycling_time(continuity.getCycling_time() + time);
                            break;
                        default:
                    }
                }
            }
            continuity.setTotal_time(continuity.getWalking_time() + continuity.getRunning_time() + continuity.getCycling_time());
            // Sessions with no valid walking, running or cycling time are dropped.
            if(continuity.getTotal_time() > 0)
                list.add(continuity);
        }
        return list;
    }
    /**
     * Sums, across continuities, how many whole goal lengths fit in each total. Totals of 25 and 9
     * with a goal of 10 give 2 + 0 = 2. A goal of zero or less returns 0 and never divides.
     */
    public static int getContinuityFrequencyMet(int continuityGoal, List<DayActivityEntity.ActivityEntity.ContinuityEntity> continuities) {
        int frequency = 0;
        if(continuityGoal > 0)
            for(DayActivityEntity.ActivityEntity.ContinuityEntity ce : continuities)
                frequency += (int) (ce.getTotal_time() / continuityGoal);
        return frequency;
    }

    /**
     * Gender codes 2 and 1 use different coefficients on weight, height and age; any other code
     * gives 0, which makes every calorie result 0. For code 1 at 70 kg, 175 cm and 30 years: 962.5
     * + 875 − 202.8 + 66 = 1700.7.
     */
    private static double getBasalMetabolicRate() {
        UserEvvolor user = UserEvvolor.getInstance();
        int gender = user.getGender();
        float body_weight = user.getWeightUser(); // In kg
        float height = user.getHeightUser(); //In centimetres
        int age = UserEvvolor.getInstance().getAge();
        double result = 0.0;
        switch (gender) {
            case 2:
                result = 9.56 * body_weight + 1.85 * height - 4.68 * age + 655;
                break;
            case 1:
                result = 13.75 * body_weight + 5.0f * height - 6.76 * age + 66;
                break;
        }
        return result;
    }

    /**
     * Any type other than these three throws, so getCalories and calculateDailyCalories accept
     * only walk, run and cycle.
     */
    private static double getMetabolicEquivalence(ActivityType activityType) {
        switch (activityType) {
            case WALK:
                return 3.3;
            case RUN:
                return 7.0;
            case CYCLE:
                return 4.0;
            default:
                throw new InvalidParameterException("wrong activity type");
        }
    }

    public static double getCalories(ActivityType type, float activityTime) {
        // The daily basal rate divided by 24 gives an hourly rate, which is scaled by the factor
        // and by minutes over 60. For example, 1700.7 / 24 × 3.3 × (30 / 60) ≈ 116.9 for 30
        // walking minutes. Dividing a float by the long 60 stays floating point.
        return getBasalMetabolicRate() / 24 * getMetabolicEquivalence(type) * (activityTime / TimeUnit.HOURS.toMinutes(1));
    }

    public static void writeUserDataToLogFile() {
        // Serializes the whole user singleton, encrypts it with the user's id and user id, and
        // writes it to a file named by the current millisecond time in the logger's directories.
        String userDataJson = new Gson().toJson(UserEvvolor.getInstance());
        String encrypt_data = DataConverter.encryptEvvolor2(UserEvvolor.getInstance().getId(),
                UserEvvolor.getInstance().getUserId(),
                userDataJson);
        Logger.getInstance().writeToLogFile(
                Core.getInstance().context,
                Logger.getInstance().getRootDirectory(),
                Logger.getInstance().getSubDirectory(),
                System.currentTimeMillis()+"_UserEvvolor.txt",
                encrypt_data);
    }

    /**
     * Only callable on the API level named in the annotation. It returns true only when both the
     * health foreground service permission and activity recognition are granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
    public static boolean checkForegroundHealthServicePermissions(Context context){
        int foregroundHealthServicePermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE_HEALTH);
        int activityRecognitionPermission = PermissionChecker.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION);
        return foregroundHealthServicePermission == PermissionChecker.PERMISSION_GRANTED
                && activityRecognitionPermission == PermissionChecker.PERMISSION_GRANTED;
    }
}
