/*
 * Reports locally stored notification statuses to /user/app/notifications/save and removes the
 * confirmed ones afterwards. getCall reads the shared map from NotificationsToReportManager and
 * sends only entries with a non-zero id and status; it returns null when nothing qualifies. handle
 * removes each id listed in the response's "sent" array from that same map, then persists it with
 * apply.
 */
package com.evvolor.core.notifications;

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

public class NotificationRequest$Save extends ApiRequest<JSONObject> {

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        Logger.i("NotifiRequest.Save", "getCall()");
        // This is the manager's live map, so removals in handle change shared state directly.
        HashMap<Integer, NotificationToReport> notifications = NotificationsToReportManager.getInstance().getNotifications();
        if (notifications.size() != 0) {
            Logger.i("NotifiRequest.Save", "notifications size: " + notifications.size());
            JSONArray notificationsToSend = new JSONArray();
            for (Integer idNotification : notifications.keySet()) {
                NotificationToReport notificationToReport = notifications.get(idNotification);
                // An entry with id 12 and status 0 is skipped, while id 12 with status 5, as set
                // by NotificationsBroadcastReceiver, is sent.
                if (notificationToReport.getId() != 0 && notificationToReport.getStatus() != 0) {
                    JSONObject notification = new JSONObject();
                    notification.put("id", notificationToReport.getId());
                    notification.put("status", notificationToReport.getStatus());
                    notification.put("received_at", notificationToReport.getRecievedAt());
                    notificationsToSend.put(notification);
                }
            }

            Logger.i("NotifiRequest.Save", "notifications to send: " + notificationsToSend.length());

            if (notificationsToSend.length() > 0) {
                UserEvvolor user = UserEvvolor.getInstance();
                JSONObject fields = new JSONObject();
                fields.put("notifications", notificationsToSend);
                fields.put("identity_number", user.getId());
                fields.put("access_token", user.getToken());
                RequestBody requestBody = createRequestBody(fields);

                return ApiManager.getInstance().get(BaseApi.class).post("/user/app/notifications/save", requestBody);
            }
        }
        // Reached both for an empty map and when every entry was filtered out.
        return null;
    }

    @Override
    public void handle(@NonNull JSONObject response) {
        if (response == null)
            Logger.e("NotifiRequest.Save", "response is null");
        else {
            try {
                if (response.has("sent")) {
                    JSONArray notificationIds = response.getJSONArray("sent");
                    StringBuilder sb = new StringBuilder();
                    // The ids are joined for the log line and removed from the stored map.
                    for (int i = 0; i < notificationIds.length(); i++) {
                        // Each "sent" element must be an object with an "id". remove(id) boxes the
                        // int to Integer, so it matches the map's Integer keys.
                        int id = notificationIds.getJSONObject(i).getInt("id");
                        // The log line keeps a trailing comma; ids 3 and 7 log as "3,7,".
                        sb.append(id).append(',');
                        NotificationsToReportManager.getInstance().getNotifications().remove(id);
                    }
                    Logger.d("NotifiRequest.Save", "notifications sent: " + sb.toString());
                    // Runs only after the whole loop. A JSONException midway skips it, so earlier
                    // removals stay in memory and are not saved.
                    NotificationsToReportManager.getInstance().apply();
                } else
                    Logger.d("NotifiRequest.Save", "response has no 'sent' key");
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e("NotifiRequest.Save", "exception", e);
            }
        }
    }


}
