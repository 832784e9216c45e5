package com.evvolor.medication.api;

import android.text.TextUtils;
import android.util.Pair;

import com.evvolor.core.Core;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class MedicationRequest$HealthProfileStore extends ApiRequest<JSONObject> {
        private String sleep_time;
        private String wake_up_time;
        /**
         * -1 means not set. getCall leaves the a1c fields out of the body while they hold -1.
         */
        private float a1c_value = -1f;
        private int a1c_unit_id = -1;
        private String updatedAtLocal;

        public MedicationRequest$HealthProfileStore() {
            boolean loggedIn = Core.getInstance().getSharedPreferences().getBoolean("LoggedIn", false);

            Calendar calendar = Calendar.getInstance();
            // When the LoggedIn flag is set, the local timestamp is pushed one day past now.
            // Otherwise it is the current time.
            if (loggedIn) calendar.add(Calendar.DATE, 1);

            // This is captured at construction, not at send time, so a delayed request keeps the
            // earlier timestamp.
            updatedAtLocal = Utils.dateFormatterServer.format(calendar.getTime());
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            List<Pair<String, Object>> items = new ArrayList<>();

            if (!TextUtils.isEmpty(wake_up_time))
                items.add(Pair.create("wake_up_time", wake_up_time));
            if (!TextUtils.isEmpty(sleep_time))
                items.add(Pair.create("sleep_time", sleep_time));
            if (a1c_value != -1)
                items.add(Pair.create("a1c_value", a1c_value));
            if (a1c_unit_id != -1)
                items.add(Pair.create("a1c_unit_id", a1c_unit_id));
            items.add(Pair.create("updated_at_local", updatedAtLocal));

            return ApiManager.getInstance().get(BaseApi.class).post("medication/health-profile/store", requestBody(items.toArray(new Pair[0])));
        }
    }
