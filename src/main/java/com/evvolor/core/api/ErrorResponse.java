/*
 * Gson-mapped base for API responses, holding an error string, a status and a list of coded error
 * entries, each read from its JSON key.
 */
package com.evvolor.core.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {

    @SerializedName("error")
    private String error;

    @SerializedName("status")
    private String status;

    @SerializedName("evvolor_error")
    private List<EvvolorErrorEntity> evvolorError;

    public String getError() {
        return error;
    }


    public List<EvvolorErrorEntity> getEvvolorError() {
        return evvolorError;
    }

    /**
     * One coded error; code stays 0 when the JSON omits it.
     */
    public static class EvvolorErrorEntity {
        @SerializedName("code")
        private int code;

        @SerializedName("token")
        private String token;

        public int getCode() {
            return code;
        }

        public String getToken() {
            return token;
        }
    }
}
