package com.evvolor.medication.api;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.utils.Utils;
import com.evvolor.medication.models.MedicationMeasurement;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Posts measurements as one items array. An empty list still posts an empty array, and a null list
 * throws in getCall.
 */
public class MedicationRequest$MedicationReportsStore extends ApiRequest<JSONObject> {
        private HandleAction handleAction;
        private List<MedicationMeasurement> medicationMeasurements;


        public MedicationRequest$MedicationReportsStore(List<MedicationMeasurement> medicationMeasurements) {
            this.medicationMeasurements = medicationMeasurements;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            JSONArray jMedicationMeasurements = new JSONArray();
            for (MedicationMeasurement medicationMeasurement : medicationMeasurements) {
                // Errors are caught per item. A measurement that fails to serialize is logged and
                // left out, and the rest are still sent.
                try {
                    JSONObject obj = new JSONObject();

                    obj.put("medication_id", medicationMeasurement.getMedicationId());
                    Utils.jsonPut(obj, "dosage_amount", medicationMeasurement.getDosageAmount());
                    obj.put("dosage_unit_id", medicationMeasurement.getDosageUnitId());
                    // last_dosage_change is left out when null or empty rather than sent blank.
                    if (medicationMeasurement.getLastDosageChange() != null && !medicationMeasurement.getLastDosageChange().isEmpty())
                        obj.put("last_dosage_change", medicationMeasurement.getLastDosageChange());
                    obj.put("tier_id", medicationMeasurement.getTierId());
                    obj.put("time", medicationMeasurement.getTime());
                    obj.put("reported_for", medicationMeasurement.getReportedFor());
                    obj.put("reported_at", medicationMeasurement.getReportedAt());
                    obj.put("taken_at", medicationMeasurement.getTakenAt());
                    obj.put("status_id", medicationMeasurement.getStatus());
                    obj.put("id", medicationMeasurement.getServerId());
                    obj.put("source_id", medicationMeasurement.getSourceId());

                    obj.put("one_time_schedule_update", medicationMeasurement.getOneTimeScheduleUpdate());
                    obj.put("one_time_schedule_date_update", medicationMeasurement.getOneTimeScheduleDateUpdate());

                    jMedicationMeasurements.put(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return ApiManager.getInstance().get(BaseApi.class).post("medication/medication-reports/store", requestBody(Pair.create("items", jMedicationMeasurements)));
        }

        @Override
        public void handle(@NonNull JSONObject data) {
            super.handle(data);
            // Runs after the base handling, and is skipped while handleAction is null.
            if (handleAction != null) handleAction.handle(data);
        }

        @Override
        public boolean allowMultiple() {
            return true;
        }

        /**
         * Callback that receives the response data after ApiRequest's own handle has run.
         */
        public interface HandleAction {
            public void handle(@NonNull JSONObject data);
        }
    }
