package com.evvolor.notifications.api;

import android.util.Pair;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.logger.Logger;
import java.util.HashMap;
import java.util.List;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class NotificationRequest {

    /**
     * Sends every id in notificationsIds as one JSON array under notifications_id. The field is
     * package-visible, so it is filled before the call is built.
     */
    public static class ById extends ApiRequest<JSONObject> {

        List<Integer> notificationsIds;

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            BaseApi api = ApiManager.getInstance().get(BaseApi.class);
            return api.post("notification/get/by-id", requestBody(
                    Pair.create("notifications_id", new JSONArray(notificationsIds)))
            );
        }

    }

    /**
     * Fetches the client-side notification configuration and caches the whole response as text in
     * shared preferences.
     */
    public static class GetConfiguration extends ApiRequest<JSONObject> {

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            BaseApi api = ApiManager.getInstance().get(BaseApi.class);
            return api.post("app/v-2/get-config/10", createRequestBody(new JSONObject()));
        }

        @Override
        public void handle(@NonNull JSONObject response) {
            GetConfiguration.save(response);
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

    /**
     * type becomes the last path segment, so it must be set before the call is built.
     */
    public static class GetHistory extends ApiRequest<JSONObject> {
        private int last;
        private String type;

        public GetHistory(int last, String type) {
            this.last = last;
            this.type = type;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            UserEvvolor userEvvolor = UserEvvolor.getInstance();

            JSONObject json = new JSONObject();
            // A JSON failure is only printed, so the request still goes out with whatever fields were
            // put before it.
            try {
                json.put("last", last);
                json.put("identity_number", userEvvolor.getId());
                json.put("access_token", userEvvolor.getToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            BaseApi api = ApiManager.getInstance().get(BaseApi.class);
            return api.post("/notification/get/" + type, createRequestBody(json));
        }
    }

    /**
     * Reports every queued notification from NotificationsToReportManager in one request.
     */
    public static class Save extends ApiRequest<JSONObject> {

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            Logger.i("NotifiRequest.Save", "getCall()");
            HashMap<Integer, NotificationToReport> notificationsToSend = NotificationsToReportManager.getInstance().getNotifications();
            // Returning null means no call is made when the queue is empty.
            if (notificationsToSend.size() == 0) return null;

            Logger.i("NotifiRequest.Save", "notifications size: " + notificationsToSend.size());

            // parse the notifications to a JSONObject to send
            JSONArray notificationsJSON = new JSONArray();
            for (Integer notificationID : notificationsToSend.keySet()) {
                NotificationToReport notification = notificationsToSend.get(notificationID);

                // Entries still holding id or status 0, the default constructor's values, are never
                // sent.
                if (notification.getId() == 0 || notification.getStatus() == 0) continue;

                JSONObject notificationJSON = new JSONObject();
                notificationJSON.put("id", notification.getId());
                notificationJSON.put("status", notification.getStatus());
                notificationJSON.put("received_at", notification.getRecievedAt());

                notificationsJSON.put(notificationJSON);
            }

            Logger.i("NotifiRequest.Save", "notifications to send: " + notificationsJSON.length());
            // Every entry may have been skipped above, and then no call is made either.
            if (notificationsJSON.length() <= 0) {
                return null;
            }

            // add user id & access token
            UserEvvolor userEvvolor = UserEvvolor.getInstance();
            final JSONObject json = new JSONObject();
            json.put("notifications", notificationsJSON);
            json.put("identity_number", userEvvolor.getId());
            json.put("access_token", userEvvolor.getToken());

            final RequestBody body = createRequestBody(json);
            BaseApi api = ApiManager.getInstance().get(BaseApi.class);
            return api.post("/user/app/notifications/save", body);
        }

        @Override
        public void handle(@NonNull JSONObject response) {
            try {
                // A response with sent removes the entries it lists from the queue.
                // Without the key, the queue is kept for a later send.
                if (response.has("sent")) {
                    JSONArray notificationsSent = response.getJSONArray("sent");
                    StringBuilder sentNotifications = new StringBuilder();

                    for (int i = 0; i < notificationsSent.length(); i++) {
                        JSONObject notificationsSentJSON = notificationsSent.getJSONObject(i);
                        int id = notificationsSentJSON.getInt("id");

                        sentNotifications.append(id).append(',');
                        NotificationsToReportManager.getInstance().getNotifications().remove(id);
                    }
                    Logger.d("NotifiRequest.Save", "notifications sent: " + sentNotifications.toString());
                    NotificationsToReportManager.getInstance().apply();
                } else {
                    Logger.d("NotifiRequest.Save", "response has no 'sent' key");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e("NotifiRequest.Save", "exception", e);
            }
        }
    }

    /**
     * Sends one smart-client update wrapped in a one-element notifications array.
     */
    public static class SmartClientUpdate extends ApiRequest<JSONObject> {

        private int scNotificationType;
        private int notificationId;
        private String scTags;
        private String decision;

        public SmartClientUpdate(int scNotificationType, int notificationId, String scTags, String decision) {
            this.scNotificationType = scNotificationType;
            this.notificationId = notificationId;
            this.scTags = scTags;
            this.decision = decision;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            final JSONArray jsonArray = new JSONArray();

            final JSONObject jsonNotification = new JSONObject();
            jsonNotification.put("sc_notification_type", scNotificationType);
            jsonNotification.put("notification_id", notificationId);
            // scTags must hold JSON array text and decision must hold JSON object text. Otherwise a
            // JSONException is thrown and no call is built.
            jsonNotification.put("sc_tags", new JSONArray(scTags));
            jsonNotification.put("decision", new JSONObject(decision));
            jsonArray.put(jsonNotification);

            BaseApi api = ApiManager.getInstance().get(BaseApi.class);
            return api.post("notification/smart-client/update", requestBody(
                    Pair.create("notifications", jsonArray)
            ));
        }

        /**
         * Returns true so that more than one instance of this request is permitted.
         */
        @Override
        public boolean allowMultiple() {
            return true;
        }

    }

    /**
     * Sends the like status for a single notification, together with the user's id and token.
     */
    public static class UpdateLike extends ApiRequest<JSONObject> {

        private int notificationId;
        private String likeStatus;

        public UpdateLike(int notificationId, String likeStatus) {
            this.notificationId = notificationId;
            this.likeStatus = likeStatus;
        }

        @Override
        protected Call<JSONObject> getCall() throws JSONException {
            final UserEvvolor userEvvolor = UserEvvolor.getInstance();
            final JSONObject json = new JSONObject();
            json.put("identity_number", userEvvolor.getId());
            json.put("access_token", userEvvolor.getToken());
            json.put("notification_id", notificationId);
            // likeStatus is sent as the string exactly as set, with no check on its value.
            json.put("like_status", likeStatus);

            BaseApi api = ApiManager.getInstance().get(BaseApi.class);
            return api.post("/notification/set/like", createRequestBody(json));
        }

        @Override
        public boolean allowMultiple() {
            return true;
        }

    }
}
