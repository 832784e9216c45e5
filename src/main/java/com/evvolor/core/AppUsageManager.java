package com.evvolor.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;

import com.evvolor.core.utils.Utils;
import com.evvolor.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class AppUsageManager {

    /**
     * FRONT appends an open session to today's array; STOPPED closes the last session of today or,
     * past midnight, of yesterday. appState must be 0 or 1: from() returns null otherwise and the
     * switch throws.
     */
    public static void saveState(int appState) throws JSONException {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context);
        SharedPreferences.Editor editor = sharedPref.edit();

        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = Utils.dateFormatterServer;
        String currentDate = simpleDateFormat.format(calendar.getTime());

        String appUsage = sharedPref.getString("application_usage_time", "");
        JSONObject jsonObject;
        JSONArray jsonDay;

        if(appUsage.isEmpty()) { //no application usage was saved yet
            jsonObject = new JSONObject();
            jsonDay = new JSONArray();
            jsonObject.put(currentDate, jsonDay);

            // After a send cleared the usage, today's parked unclosed session is brought back so
            // this stop can close it. The parked entry is removed even when it is for another
            // date.
            if(appState == UiState.STOPPED.val)
            {
                //let's try to read the first session from not_closed_sessions
                String not_closed_sessions = sharedPref.getString("not_closed_sessions", null);
                if(not_closed_sessions != null)
                {
                    JSONObject json_not_closed_sessions = new JSONObject(not_closed_sessions);
                    if(json_not_closed_sessions.has(currentDate))
                    {
                        jsonDay.put(json_not_closed_sessions.getJSONObject(currentDate));//let's get the unclosed session of today
                    }
                    //now let's remove the saved session since we have got it back into the app usage obj
                    sharedPref.edit().remove("not_closed_sessions").apply();
                }
            }

        } else { //we got application usage with some timing, let's parse it
            jsonObject = new JSONObject(appUsage);
            if(jsonObject.has(currentDate)) { //there are sessions for today
                jsonDay = jsonObject.getJSONArray(currentDate); //let's get the sessions of today
            } else { //there are no sessions for that day (the open session might belong to yesterday)
                // A session opened before midnight is closed under yesterday's key; with neither
                // date present the stop is dropped and nothing is saved.
                if(appState == UiState.STOPPED.val) { //there is no session for that day, but since it is STOP event, check if there is a session of the previous day

                    Logger.d("AppUsageManager", "not found json for today:" + currentDate);

                    calendar.add(Calendar.DATE, -1); //let's roll the calendar day back
                    String yesterdayDate = Utils.dateFormatterServer.format(calendar.getTime());

                    if(!jsonObject.has(yesterdayDate))
                    {
                        Logger.d("AppUsageManager", "not found json for yesterday: " + currentDate + ", so ignoring this event!!");
                        return;
                    }

                    //there were sessions for the yesterday, so let's close the session of the yesterday
                    //(the previously started session)
                    jsonDay = jsonObject.getJSONArray(yesterdayDate); //let's get the sessions of the yesterday
                }
                else { //it is a start event, so let's create session array for this day
                    jsonDay = new JSONArray();
                    jsonObject.put(currentDate, jsonDay); //let's create the array for this day
                }
            }
        }

        switch(UiState.from(appState)) {
            case FRONT:
                Logger.d("AppUsageManager", "UI_IN_FRONT");
                JSONObject current = new JSONObject();
                current.put("app_usage_start", Utils.longDateFormatterServer.format(new Date()));
                current.put("user_system_time_zone", Utils.getCurrentTimeZoneOffset());
                jsonDay.put(current);
                break;
            case STOPPED:
                Logger.d("AppUsageManager", "UI_STOPPED");
                // These early returns skip the save, so the stored JSON stays as it was.
                if(jsonDay.length() > 0) {
                    JSONObject lastElement = jsonDay.getJSONObject(jsonDay.length() - 1);
                    if(lastElement.has("app_usage_start")) {
                        lastElement.put("app_usage_end", Utils.longDateFormatterServer.format(new Date()));
                    }
                    else
                    {
                        Logger.d("AppUsageManager", "There is no app_usage_start");
                        return;
                    }
                }
                else
                {
                    Logger.d("AppUsageManager", "jsonDay is empty");
                    return;
                }

                break;
            default:
                break;
        }
        appUsage = jsonObject.toString();
        editor.putString("application_usage_time", appUsage).apply();
    }

    /**
     * True when usage is stored and has not been sent yet today.
     */
    public static boolean appUsageReadyToSend()
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context);
        String appUsage = getAppUsage(sharedPref);
        if(appUsage == null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    @Nullable
    private static String getAppUsage(SharedPreferences sharedPref)
    {
        String lastTimeAppUsageSent = sharedPref.getString("lastTimeAppUsageSent", null);
        SimpleDateFormat simpleDateFormat = Utils.dateFormatterServer;
        String todayDate = simpleDateFormat.format(new Date());

        // Sending is limited to once per calendar date as formatted by dateFormatterServer.
        if(!todayDate.equals(lastTimeAppUsageSent)) // app usage not sent today
        {
            return sharedPref.getString("application_usage_time", null);
        }
        else
        {
            return null;
        }
    }

    public static JSONObject getAppUsage() throws JSONException {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context);
        String appUsageStr = getAppUsage(sharedPref);

        if(appUsageStr == null)
        {
            return new JSONObject();
        }
        else
        {
            JSONObject jsonObject = new JSONObject(appUsageStr);
            // While in foreground, each day's last open session is moved out of the returned
            // object into not_closed_sessions; the stored application_usage_time itself is left
            // unchanged.
            if(ApplicationLifecycleManager.isAppInForeground())
            {
                //let's remove all sessions that were not closed, since the
                //app usage json we are sending now is not the final one;
                //the not_closed_sessions are kept in stable storage so they
                //can be restored when the session is closed later
                JSONObject json_not_closed_sessions = new JSONObject();
                Iterator<String> i = jsonObject.keys();
                while(i.hasNext())
                {
                    String key = i.next();// key is the date
                    JSONArray jsonArray = jsonObject.getJSONArray(key); //day sessions
                    if(jsonArray.length() > 0)
                    {
                        JSONObject lastSession = jsonArray.getJSONObject(jsonArray.length() - 1);
                        if(lastSession.has("app_usage_start") && !lastSession.has("app_usage_end"))//it is the unclosed session, we need to remove it
                        {
                            jsonArray.remove(jsonArray.length() - 1);
                            json_not_closed_sessions.put(key, lastSession);
                        }
                        // Only dates emptied by that removal are dropped; dates whose array was
                        // already empty stay.
                        if(jsonArray.length() == 0) //let's clean empty dates from the json
                        {
                            i.remove();
                        }
                    }
                }

                // Skipping the write when nothing was found keeps any sessions parked by an
                // earlier call.
                if(json_not_closed_sessions.length() > 0) //if no unclosed session found, no need to override already the saved one
                {                                         //if no unclosed sessions were found it might be because there were no sessions at all
                    //let's save it
                    sharedPref.edit().putString("not_closed_sessions", json_not_closed_sessions.toString()).apply();
                }
            }
            return jsonObject;
        }
    }

    /**
     * Clears the stored usage and records today, so getAppUsage returns null for the rest of the
     * day.
     */
    public static void notifyAppUsageSent() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context);
        SharedPreferences.Editor editor = sharedPref.edit();

        SimpleDateFormat simpleDateFormat = Utils.dateFormatterServer;
        String currentDate = simpleDateFormat.format(new Date());

        editor.remove("application_usage_time").putString("lastTimeAppUsageSent", currentDate).apply();
    }

    /**
     * val is the int passed to saveState; from() maps it back.
     */
    public enum UiState {
        FRONT(0), STOPPED(1);

        int val;

        private static final Map<Integer, UiState> _map = new HashMap<>();
        static {
            for (UiState source : UiState.values())
                _map.put(source.val, source);
        }

        UiState(int val) {
            this.val = val;
        }

        public static UiState from(int value) {
            return _map.get(value);
        }
    }

}
