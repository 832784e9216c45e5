/*
 * Keeps one process-wide map of notifications awaiting report, keyed by id and persisted as Gson
 * JSON in shared preferences under NotificationToReport. The map is loaded once, when the
 * singleton is first built. add, updateStatus and clear change it only in memory and return the
 * manager so calls chain; apply must follow to write it back. sendToServer enqueues a Save request
 * wrapped in token-renewal and save callbacks.
 */
package com.evvolor.notifications.api;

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

    // Singleton pattern
    private static volatile NotificationsToReportManager sInstance;
    /**
     * getNotifications returns this same map object, so a caller's changes to it are written by
     * the next apply.
     */
    private HashMap<Integer, NotificationToReport> notificationsToReport;

    private NotificationsToReportManager() {
        notificationsToReport = restoreNotificationToReport();
    }

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance,
     * and the inner null check stops two threads that both passed the outer check from each
     * building one.
     */
    public static NotificationsToReportManager getInstance() {
        if (sInstance == null) {
            synchronized (NotificationsToReportManager.class) {
                if (sInstance == null) {
                    sInstance = new NotificationsToReportManager();
                }
            }
        }
        return sInstance;
    }

    private HashMap<Integer, NotificationToReport> restoreNotificationToReport() {
        String dataSaved = Core.getInstance().getSharedPreferences().getString("NotificationToReport", "");
        HashMap<Integer, NotificationToReport> data;
        // An empty stored value means nothing was saved yet, so an empty map is made instead of
        // parsing.
        if (dataSaved.equals("")) {
            data = new HashMap<>();
        } else {
            // Particular way (with Gson) to restore a generic object list (name types)
            Type type = new TypeToken<HashMap<Integer, NotificationToReport>>(){}.getType();
            data = new Gson().fromJson(dataSaved, type);
        }
        return data;
    }

    public HashMap<Integer, NotificationToReport> getNotifications() {
        return notificationsToReport;
    }

    public NotificationsToReportManager add(NotificationToReport notificationToReport) {
        Logger.d("NotificationsToReport", "Notification added: " + notificationToReport);
        // Always save the new notification, replacing any previous one with the same id.
        notificationsToReport.put(notificationToReport.getId(), notificationToReport);
        return this;
    }

    public NotificationsToReportManager updateStatus(int idNotification, int newStatus) {
        // An unknown id is ignored, and a change stays in memory until apply.
        NotificationToReport notification = getNotifications().get(idNotification);
        if (notification != null) {
            notification.setStatus(newStatus);
        }
        return this;
    }

    public NotificationsToReportManager clear() {
        notificationsToReport.clear();
        return this;
    }

    public void apply() {
        // Editor.apply updates the in-memory preferences at once and writes to disk
        // asynchronously, so this returns before the disk write finishes.
        Core.getInstance().getSharedPreferences().edit().putString("NotificationToReport", new Gson().toJson(notificationsToReport)).apply();
    }

    /**
     * Save reads the queue when its call is built. It removes the entries that a response lists
     * under sent.
     */
    public void sendToServer() {
        Logger.d("NotificationsToReport", "Notification sendToServer");
        ApiRequest request = new NotificationRequest.Save();
        // The request's default callback is wrapped first by SaveCallback and then by
        // RenewTokenCallback, and each wrapper is also given the request.
        request.enqueue(new RenewTokenCallback<>(new SaveCallback<>(request.getDefaultCallback(), request), request));
    }

}
