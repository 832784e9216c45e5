/*
 * Fetches a leaderboard from a path chosen by each subclass and, on a response, stamps every user
 * with the board's Fdow_date, finalized flag and the subclass's type on the IO scheduler.
 * Activity, Weight and Meal supply the path and type. Weight and Meal also save the board's end
 * date in shared preferences keyed by its Fdow_date, Weight together with its streak scores and
 * Meal with today's bonus score when positive. The stamping is not awaited, so it may still be
 * running after handle returns.
 */
package com.evvolor.app.api.request;

import android.content.SharedPreferences;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.evvolor.app.api.BaseUrlApi;
import com.evvolor.app.api.response.LeaderboardUsers;
import com.evvolor.core.Core;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.db.converters.MapTypeConverters;
import com.evvolor.core.utils.Utils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

import org.json.JSONException;

import retrofit2.Call;

abstract public class LeaderboardRequest extends ApiRequest<LeaderboardUsers> {

    private boolean historical;

    @Override
    protected Call<LeaderboardUsers> getCall() throws JSONException {
        // Uses the app-level BaseUrlApi rather than the core BaseApi, passing the full path from
        // getUrl and a body holding the historical flag.
        return ApiManager.getInstance().get(BaseUrlApi.class)
                .getLeaderboardUsers(getUrl(), requestBody(Pair.create("historical", historical)));
    }

    @Override
    public void handle(@NonNull LeaderboardUsers usersBoard) {
        // A board with no user list skips the stamping, but subclasses calling super still go on
        // to store their own values.
        if (usersBoard.getUsers() == null) {
            return;
        }

        // Tag each user with the board's week, state and type
        Completable.fromAction(() -> {
            for (LeaderboardUsers.LeaderboardUser user : usersBoard.getUsers()) {
                user.setFdow_date(usersBoard.getFdow_date());
                user.setFinalized(usersBoard.getFinalized());
                user.setType(getType());
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    abstract public String getUrl();

    abstract public String getType();

    public static class Activity extends LeaderboardRequest {
        @Override
        public String getType() {
            return "activity";
        }

        @Override
        public String getUrl() {
            return "leaderboard/activity/weekly/brand";
        }
    }

    public static class Weight extends LeaderboardRequest {
        @Override
        public void handle(@NonNull LeaderboardUsers usersBoard) {
            super.handle(usersBoard);

            // Keys end with the board's Fdow_date, so each period keeps its own entries; streak
            // scores are stored as the string from MapTypeConverters.mapToStringInt.
            Core.getInstance().getSharedPreferences().edit()
                    .putString("LeaderboardEndDate" + usersBoard.getFdow_date(), usersBoard.getEnd_date())
                    .putString("LeaderboardStreakScores" + usersBoard.getFdow_date(), MapTypeConverters.mapToStringInt(usersBoard.getStreak_scores()))
                    .apply();
        }

        @Override
        public String getType() {
            return "weight";
        }

        @Override
        public String getUrl() {
            return "leaderboard/weight-reporting/monthly";
        }
    }

    public static class Meal extends LeaderboardRequest {

        @Override
        public void handle(@NonNull LeaderboardUsers usersBoard) {
            super.handle(usersBoard);

            // Today's date in the server format keys the bonus score by the day the response
            // arrived, not by the board's Fdow_date.
            String dateStr = Utils.dateFormatterServer.format(new Date());

            SharedPreferences.Editor editor = Core.getInstance().getSharedPreferences().edit()
                    .putString("LeaderboardMealEndDate" + usersBoard.getFdow_date(), usersBoard.getEnd_date());

            // Store only if bigger than zero
            if (usersBoard.getCurrent_day_bonus_scores().intValue() > 0) {
                // A zero bonus leaves any value already stored for today untouched.
                editor.putInt("LeaderboardMealBonusScores" + dateStr, usersBoard.getCurrent_day_bonus_scores());
            }

            editor.apply();
        }

        @Override
        public String getUrl() {
            return "leaderboard/meals-reporting/weekly";
        }

        @Override
        public String getType() {
            return "meal";
        }
    }
}
