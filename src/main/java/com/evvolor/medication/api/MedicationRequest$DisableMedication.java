package com.evvolor.medication.api;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Posts one medication_id to disable it for the user. The id is sent as given, with no range
 * check.
 */
public class MedicationRequest$DisableMedication extends ApiRequest<JSONObject> {
        private int medicationId;

        public MedicationRequest$DisableMedication(int medicationId) {
            this.medicationId = medicationId;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            return ApiManager.getInstance().get(BaseApi.class).post("medication/disable-user-medications", requestBody(Pair.create("medication_id", medicationId)));
        }
    }
