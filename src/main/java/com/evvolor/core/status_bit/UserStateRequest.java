package com.evvolor.core.status_bit;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evvolor.core.Core;
import com.evvolor.core.SDKsLink;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.utils.Utils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Posts the user's state to "user/states/store". Body fields are captured once at construction;
 * credentials are added when the call is built.
 */
public class UserStateRequest extends ApiRequest<JSONObject> {

    private final String state;

    public UserStateRequest() throws JSONException {

        JSONObject All = new JSONObject();

        JSONArray items = new JSONArray();

        JSONObject item = new JSONObject();


        // Stored in milliseconds and sent in whole seconds, truncated: 1,699 ms becomes 1. It is 0
        // when nothing was stored.
        long previousMostProbableGetTime = PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context).getLong("PreviousMostProbableGetTime", 0);
        long secondsPass = TimeUnit.MILLISECONDS.toSeconds(previousMostProbableGetTime);

        item.put("state_timestamp", secondsPass);

        item.put("activity_state", getActivityState(Core.getInstance().getContext()));

        // Time of construction, not of sending.
        String userTime = Utils.longDateFormatterServer.format(new Date());
        item.put("user_time", userTime);

        Object pilgrimState = SDKsLink.getInstance().handle("PILGRIM_STATE");
        // JSONObject.NULL keeps the key with a JSON null, whereas putting a Java null would remove
        // the key.
        item.put("pilgrim_state", pilgrimState == null ? JSONObject.NULL : pilgrimState);

        items.put(item);

        All.put("items", items);

        // Kept as a string so getState parses a fresh copy each time and the stored body never
        // changes.
        state = All.toString();
    }

    public JSONObject getState() throws JSONException {
        UserEvvolor user = UserEvvolor.getInstance();
        // identity_number and access_token are read from the user on every call, so a rebuilt call
        // carries current credentials.
        JSONObject json = new JSONObject(state);
        json.put("identity_number", user.getId());
        json.put("access_token", user.getToken());
        return json;
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        return ApiManager.getInstance().get(BaseApi.class).post("user/states/store", createRequestBody(getState()));
    }

    @Override
    public boolean allowMultiple() {
        return true;
    }

    /**
     * Maps the stored activity code to its server name. Any code not listed, such as 6, gives
     * "unknown".
     */
    public static String getActivityState(Context context) {

        // stored activity type codes; 4 (unknown) when nothing was recorded
        int mostProbable = PreferenceManager.getDefaultSharedPreferences(context).getInt("MostProbable", 4);
        String ActivityState;
        switch (mostProbable){
            case 0 : {
                ActivityState = "vehicle";
                break;
            }
            case 1 : {
                ActivityState = "cycling";
                break;
            }
            case 2 : {
                ActivityState = "foot";
                break;
            }
            case 7 : {
                ActivityState = "walking";
                break;
            }
            case 8 : {
                ActivityState = "running";
                break;
            }
            case 3 : {
                ActivityState = "stationary";
                break;
            }
            case 5 : {
                ActivityState = "tilting";
                break;
            }
            default: {
                ActivityState = "unknown";
                break;
            }
        }
        return ActivityState;
    }
}
