/*
 * Posts an acknowledgement of a given type through the core API's BaseApi service, with the type
 * as the only body field.
 */
package com.evvolor.app.api.request;

import android.util.Pair;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AcknowledgementRequest extends ApiRequest<JSONObject> {
    private String mType;

    public AcknowledgementRequest(String type) {
        super();
        mType = type;
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        // The body carries a single "type" entry taken from mType, e.g. new
        // AcknowledgementRequest("x") sends type = x.
        return ApiManager.getInstance().get(BaseApi.class)
                .post("user/acknowledgement/received", requestBody(Pair.create("type", mType)));
    }

    @Override
    public boolean allowMultiple() {
        return true;
    }
}
