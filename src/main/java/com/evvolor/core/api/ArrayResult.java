/*
 * Adds a list parsed from the "data_array" key to the error fields; it is null if the key is
 * absent.
 */
package com.evvolor.core.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArrayResult<T> extends ErrorResponse {

    @SerializedName("data_array")
    private List<T> data_array;

    public List<T> getDataArray() {
        return data_array;
    }
}
