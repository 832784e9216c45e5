/*
 * Fetches temporary AWS credentials by POSTing the standard access_token body to auth/key/aws,
 * then stores the four credential fields from the JSON reply in the shared preferences.
 */
package com.evvolor.core.aws;

import com.evvolor.core.Core;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AwsAuthRequest extends ApiRequest<JSONObject> {

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        return ApiManager.getInstance().get(BaseApi.class).post("auth/key/aws", requestBody());
    }

    @Override
    public void handle(JSONObject body) {
        try {
            JSONObject credentials = body;
            // getString throws when any of the four keys is missing. In that case the exception is
            // printed and nothing is written, so the preferences never hold a partial set.
            String accessKeyId = credentials.getString("AccessKeyId");
            String secretAccessKey = credentials.getString("SecretAccessKey");
            String sessionToken = credentials.getString("SessionToken");
            String expiration = credentials.getString("Expiration");

            Core.getInstance().getSharedPreferences().edit()
                    .putString("aws_accessKeyId", accessKeyId)
                    .putString("aws_secretAccessKey", secretAccessKey)
                    .putString("aws_sessionToken", sessionToken)
                    .putString("aws_expiration", expiration)
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
