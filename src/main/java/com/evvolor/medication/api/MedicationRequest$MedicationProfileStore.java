package com.evvolor.medication.api;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.utils.Utils;
import com.evvolor.medication.models.MedicationDosage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Stores dosage profiles. Each MedicationDosage becomes one object in the posted items array.
 */
public class MedicationRequest$MedicationProfileStore extends ApiRequest<JSONObject> {

        private List<MedicationDosage> medicationDosages;

        public MedicationRequest$MedicationProfileStore(List<MedicationDosage> medicationProfiles) {
            this.medicationDosages = medicationProfiles;
        }

        @Override
        public boolean allowMultiple() {
            return true;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            JSONArray jItems = new JSONArray();
            // A null list throws here. An empty list posts an empty items array.
            for (MedicationDosage item : medicationDosages) {
                JSONObject obj = new JSONObject();

                obj.put("medication_id", item.getMedicationId());
                obj.put("updated_at_local", item.getUpdatedAtLocal());
                Utils.jsonPut(obj, "dosage_amount", item.getAmount());
                obj.put("dosage_unit_id", item.getUnitId());
                obj.put("medication_start_date", item.getMedicationStartDate());
                ArrayList<Double> allDosageAmount = item.getAllAmounts();
                // all_dosage_amounts is left out entirely when the list is null or empty, rather
                // than sent as an empty array.
                if (allDosageAmount != null && allDosageAmount.size() > 0) {
                    JSONArray jAllDosageAmounts = new JSONArray();
                    for (Double d : allDosageAmount) {
                        jAllDosageAmounts.put(d);
                    }
                    obj.put("all_dosage_amounts", jAllDosageAmounts);
                }

                // isMaintenanceDosage has three states: -1 sends JSON null, 1 sends true, and any
                // other value sends false.
                if (item.isMaintenanceDosage() == -1)
                    obj.put("is_maintenance_dosage", JSONObject.NULL);
                else
                    obj.put("is_maintenance_dosage", item.isMaintenanceDosage() == 1);

                jItems.put(obj);
            }
            return ApiManager.getInstance().get(BaseApi.class).post("medication/medication-profiles/store", requestBody(Pair.create("items", jItems)));
        }
    }
