/*
 * Sends one smart-client notification update as a one-element array under "notifications" to
 * notification/smart-client/update. scTags must hold JSON array text and decision JSON object
 * text; otherwise their parsing throws JSONException out of getCall.
 */
package com.evvolor.core.notifications;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class NotificationRequest$SmartClientUpdate extends ApiRequest<JSONObject> {

    private int scNotificationType;
    private int notificationId;
    private String scTags;
    private String decision;

    public NotificationRequest$SmartClientUpdate(int scNotificationType, int notificationId, String scTags, String decision) {
        this.scNotificationType = scNotificationType;
        this.notificationId = notificationId;
        this.scTags = scTags;
        this.decision = decision;

    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        JSONArray notif = new JSONArray();
        JSONObject notification = new JSONObject();
        notification.put("sc_notification_type", scNotificationType);
        notification.put("notification_id", notificationId);
        notification.put("sc_tags", new JSONArray(scTags));
        notification.put("decision", new JSONObject(decision));
        notif.put(notification);
        return ApiManager.getInstance().get(BaseApi.class).post("notification/smart-client/update", requestBody(Pair.create("notifications", notif)));
    }

    /**
     * Returns true, overriding ApiRequest's allowMultiple setting for this request type.
     */
    @Override
    public boolean allowMultiple() {
        return true;
    }

}
