package com.evvolor.medication.api;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Fetches the health profile. No extra pairs are passed to requestBody.
 */
public class MedicationRequest$HealthProfileGet extends ApiRequest<JSONObject> {
        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            return ApiManager.getInstance().get(BaseApi.class).post("medication/health-profile/get", requestBody());
        }

    }
