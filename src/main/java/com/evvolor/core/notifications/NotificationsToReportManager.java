/*
 * Keeps a process-wide map from notification id to NotificationToReport, restored once from Core's
 * shared preferences key "NotificationToReport" as Gson JSON. Callers change the map through
 * getNotifications, updateStatus or clear. Those changes are only stored once apply rewrites the
 * whole map. sendToServer enqueues NotificationRequest$Save, which reads this map and removes
 * confirmed entries.
 */
package com.evvolor.core.notifications;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvolor.core.Core;
import com.evvolor.core.api.callbacks.RenewTokenCallback;
import com.evvolor.core.api.callbacks.SaveCallback;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.logger.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;

public class NotificationsToReportManager {

    private HashMap<Integer, NotificationToReport> notificationsToReport;

    private static NotificationsToReportManager sInstance;

    private NotificationsToReportManager() {
        notificationsToReport = restoreNotificationToReport();
    }

    /**
     * Built lazily on first use. The null check is repeated inside the lock so that two threads
     * arriving together do not both construct an instance.
     */
    public static NotificationsToReportManager getInstance() {
        if (sInstance == null) {
            synchronized (NotificationsToReportManager.class) {
                if (sInstance == null)
                    sInstance = new NotificationsToReportManager();
            }
        }
        return sInstance;
    }

    private HashMap<Integer, NotificationToReport> restoreNotificationToReport() {

        String notificationsString = Core.getInstance().getSharedPreferences().getString("NotificationToReport", "");
        // No stored value yields an empty map.
        if (notificationsString.equals(""))
            return new HashMap<>();

        // The TypeToken gives Gson the full generic type, so JSON object keys are read back as
        // Integer keys.
        Type type = new TypeToken<HashMap<Integer, NotificationToReport>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.fromJson(notificationsString, type);
    }

    /**
     * Returns the live map, not a copy; edits made through it persist only after apply.
     */
    public HashMap<Integer, NotificationToReport> getNotifications(){
        return notificationsToReport;
    }

    /**
     * An unknown id is ignored. Returning this allows chaining into apply, as in updateStatus(id,
     * 5).apply().
     */
    public NotificationsToReportManager updateStatus(int idNotification, int status) {
        NotificationToReport notification = getNotifications().get(idNotification);
        if(notification != null)
            notification.setStatus(status);
        return this;
    }

    public NotificationsToReportManager clear(){
        notificationsToReport.clear();
        return this;
    }

    /**
     * Serializes the entire map, replacing the previously stored JSON.
     */
    public void apply(){
        Core.getInstance().getSharedPreferences().edit()
                .putString("NotificationToReport", new Gson().toJson(notificationsToReport))
                .apply();
    }
 
    public void sendToServer() {
        Logger.d("NotificationsToReport", "Notification sendToServer");
        ApiRequest request = new NotificationRequest$Save();
        // The request's default callback is wrapped in SaveCallback, and that in turn in
        // RenewTokenCallback, each given the same request.
        request.enqueue(new RenewTokenCallback<>(new SaveCallback<>(request.getDefaultCallback(), request), request));
    }


}
