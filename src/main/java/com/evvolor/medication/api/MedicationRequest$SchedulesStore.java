package com.evvolor.medication.api;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.medication.models.MedicationSchedule;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Unlike the profile and report stores, this class does not override allowMultiple.
 */
public class MedicationRequest$SchedulesStore extends ApiRequest<JSONObject> {

        private List<MedicationSchedule> medicationProfilesSchedule;

        public MedicationRequest$SchedulesStore(List<MedicationSchedule> medicationProfilesSchedule) {
            this.medicationProfilesSchedule = medicationProfilesSchedule;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            // Serialization of the whole list is delegated to MedicationSchedule's companion
            // toJson. The result is posted unchanged as items.
            JSONArray jItems = MedicationSchedule.Companion.toJson(medicationProfilesSchedule);

            return ApiManager.getInstance().get(BaseApi.class).post("medication/schedules/store", requestBody(Pair.create("items", jItems)));
        }
    }
