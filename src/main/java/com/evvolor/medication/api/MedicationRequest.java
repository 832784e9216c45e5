package com.evvolor.medication.api;

import android.text.TextUtils;
import android.util.Pair;
import androidx.annotation.NonNull;
import com.evvolor.core.Core;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.utils.Utils;
import com.evvolor.medication.models.MedicationDosage;
import com.evvolor.medication.models.MedicationMeasurement;
import com.evvolor.medication.models.MedicationSchedule;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class MedicationRequest {

    /**
     * Posts one medication_id to disable it for the user. The id is sent as given, with no range
     * check.
     */
    public static class DisableMedication extends ApiRequest<JSONObject> {
        private int medicationId;

        public DisableMedication(int medicationId) {
            this.medicationId = medicationId;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            return ApiManager.getInstance().get(BaseApi.class).post("medication/disable-user-medications", requestBody(Pair.create("medication_id", medicationId)));
        }
    }

    /**
     * Fetches the health profile. No extra pairs are passed to requestBody.
     */
    public static class HealthProfileGet extends ApiRequest<JSONObject> {
        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            return ApiManager.getInstance().get(BaseApi.class).post("medication/health-profile/get", requestBody());
        }

    }

    public static class HealthProfileStore extends ApiRequest<JSONObject> {
        private String sleep_time;
        private String wake_up_time;
        /**
         * -1 means not set. getCall leaves the a1c fields out of the body while they hold -1.
         */
        private float a1c_value = -1f;
        private int a1c_unit_id = -1;
        private String updatedAtLocal;

        public HealthProfileStore() {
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

    /**
     * Stores dosage profiles. Each MedicationDosage becomes one object in the posted items array.
     */
    public static class MedicationProfileStore extends ApiRequest<JSONObject> {

        private List<MedicationDosage> medicationDosages;

        public MedicationProfileStore(List<MedicationDosage> medicationProfiles) {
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

    /**
     * Fetches medication reports with no extra fields in the request body.
     */
    public static class MedicationReportsGet extends ApiRequest<JSONObject> {
        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            return ApiManager.getInstance().get(BaseApi.class).post("medication/medication-reports/get", requestBody());
        }
    }

    /**
     * Posts measurements as one items array. An empty list still posts an empty array, and a null list
     * throws in getCall.
     */
    public static class MedicationReportsStore extends ApiRequest<JSONObject> {
        private HandleAction handleAction;
        private List<MedicationMeasurement> medicationMeasurements;


        public MedicationReportsStore(List<MedicationMeasurement> medicationMeasurements) {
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

    /**
     * Unlike the profile and report stores, this class does not override allowMultiple.
     */
    public static class SchedulesStore extends ApiRequest<JSONObject> {

        private List<MedicationSchedule> medicationProfilesSchedule;

        public SchedulesStore(List<MedicationSchedule> medicationProfilesSchedule) {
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
}
