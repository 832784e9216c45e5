package com.evvolor.notifications.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvolor.core.Core;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Fetches the client-side notification configuration and caches the whole response as text in
 * shared preferences.
 */
public class NotificationRequest$GetConfiguration extends ApiRequest<JSONObject> {

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        BaseApi api = ApiManager.getInstance().get(BaseApi.class);
        return api.post("app/v-2/get-config/10", createRequestBody(new JSONObject()));
    }

    @Override
    public void handle(@NonNull JSONObject response) {
        NotificationRequest$GetConfiguration.save(response);
    }

    private static void save (@NonNull JSONObject response) {
        Core.getInstance().getSharedPreferences().edit().putString("client_side_notification_configuration", response.toString()).apply();
    }

    /**
     * Returns the cached configuration, or an empty object when nothing is stored yet. Returns
     * null when the stored text fails to parse.
     */
    @Nullable
    public static JSONObject get () {
        try {
            return new JSONObject(Core.getInstance().getSharedPreferences().getString("client_side_notification_configuration", "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
