/*
 * Serializable record of one received notification (id, status, received-at text and token), which
 * Gson maps to and from JSON by the serialized names shown. Only status can change after
 * construction.
 */
package com.evvolor.notifications.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * We are going to save the notifications that were already recieved.
 * But not necessarily already seen (displayed)
 */
public class NotificationToReport implements Serializable {

    /**
     * NotificationsToReportManager keys its map by this id, so two records with the same id
     * replace each other there.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("status")
    private int status;

    /**
     * The JSON key keeps the spelling recievedAt, so stored data must use exactly that key to be
     * read back.
     */
    @SerializedName("recievedAt")
    private String recievedAt;

    @SerializedName("token")
    private String token;

    /**
     * Defaults use empty strings rather than null, so toString and getRecievedAt give empty text
     * for an unset record.
     */
    public NotificationToReport() {
        this.id = 0;
        this.status = 0;
        this.recievedAt = "";
        this.token = "";
    }

    public NotificationToReport(int id, int status, String recievedAt, String token) {
        this.id = id;
        this.status = status;
        this.recievedAt = recievedAt;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRecievedAt() {
        return recievedAt;
    }

    @Override
    public String toString() {
        return "NotificationToReport{" +
                "id=" + id +
                ", status=" + status +
                ", recievedAt='" + recievedAt + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
