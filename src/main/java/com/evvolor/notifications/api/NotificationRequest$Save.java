package com.evvolor.notifications.api;

import androidx.annotation.NonNull;

import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.logger.Logger;

import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Reports every queued notification from NotificationsToReportManager in one request.
 */
public class NotificationRequest$Save extends ApiRequest<JSONObject> {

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
            NotificationToReport notification = (NotificationToReport) notificationsToSend.get(notificationID);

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
            // A response with sent clears the whole queue, including entries not listed in sent.
            // Without the key, the queue is kept for a later send.
            if (response.has("sent")) {
                JSONArray notificationsSent = response.getJSONArray("sent");
                StringBuilder sentNotifications = new StringBuilder();

                for (int i = 0; i < notificationsSent.length(); i++) {
                    JSONObject notificationsSentJSON = notificationsSent.getJSONObject(i);
                    int id = notificationsSentJSON.getInt("id");

                    sentNotifications.append(id).append(',');
                }
                Logger.d("NotifiRequest.Save", "notifications sent: " + sentNotifications.toString());
                // For now just reset all the data saved in to be reported
                NotificationsToReportManager.getInstance().clear().apply();
            } else {
                Logger.d("NotifiRequest.Save", "response has no 'sent' key");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e("NotifiRequest.Save", "exception", e);
        }
    }
}
