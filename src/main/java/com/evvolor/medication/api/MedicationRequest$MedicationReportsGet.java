package com.evvolor.medication.api;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Fetches medication reports with no extra fields in the request body.
 */
public class MedicationRequest$MedicationReportsGet extends ApiRequest<JSONObject> {
        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            return ApiManager.getInstance().get(BaseApi.class).post("medication/medication-reports/get", requestBody());
        }
    }
