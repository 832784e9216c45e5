/*
 * Posts the user's chosen text size, sending the constructor's index shifted up by one as
 * text_size.
 */
package com.evvolor.app.api.request;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ChangeTextSizeRequest extends ApiRequest<JSONObject> {

    private int textSizeId;

    public ChangeTextSizeRequest(int textSizeId) {
        super();
        // Stored one higher than given, e.g. index 0 is sent as 1 and index 2 as 3, so the value
        // sent starts at 1.
        this.textSizeId = textSizeId + 1;
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        return ApiManager.getInstance().get(BaseApi.class)
                .post("user/set-text-size", requestBody(Pair.create("text_size", textSizeId)));
    }
}
