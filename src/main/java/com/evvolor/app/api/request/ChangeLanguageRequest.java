/*
 * Sends a language change for the current user, building a JSON body from the user singleton's id
 * and token plus the chosen language id and posting it through the core BaseApi service.
 */
package com.evvolor.app.api.request;

import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class ChangeLanguageRequest extends ApiRequest<JSONObject> {

    private String languageId;

    public ChangeLanguageRequest(String languageId) {
        super();
        this.languageId = languageId;
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        // Id and token are read each time getCall runs, not captured in the constructor.
        UserEvvolor userEvvolor = UserEvvolor.getInstance();

        JSONObject json = new JSONObject();
        json.put("identity_number", userEvvolor.getId());
        json.put("access_token", userEvvolor.getToken());
        // A null languageId would make JSONObject.put remove the key rather than send a null
        // value.
        json.put("language_id", languageId);

        return ApiManager.getInstance().get(BaseApi.class).post("/user/update/language", createRequestBody(json));
    }
}
