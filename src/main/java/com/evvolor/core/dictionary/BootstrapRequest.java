/*
 * Supplies ApiRequest with a call to the bootstrap endpoint of CoreApi, taken from the shared
 * ApiManager, expecting a JSON object reply.
 */
package com.evvolor.core.dictionary;

import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.CoreApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONObject;

import retrofit2.Call;

public class BootstrapRequest extends ApiRequest<JSONObject> {

    @Override
    protected Call<JSONObject> getCall() {
        return ApiManager.getInstance().get(CoreApi.class).bootstrap();
    }

}
