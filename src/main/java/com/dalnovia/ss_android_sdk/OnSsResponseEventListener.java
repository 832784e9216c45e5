package com.dalnovia.ss_android_sdk;

import org.json.JSONObject;

/**
 * Implemented by the activity hosting a SsSurveyFragment to receive the submitted response.
 */
public interface OnSsResponseEventListener {
    void onSsResponseEvent(JSONObject jsonObject);
}
