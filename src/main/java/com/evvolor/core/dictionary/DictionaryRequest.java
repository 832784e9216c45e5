/*
 * Asks the server for newer localization of the current content type and one language, sending the
 * locally held version, and stores the returned labels through Dictionary.
 */
package com.evvolor.core.dictionary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evvolor.core.Core;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.BaseApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.logger.Logger;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class DictionaryRequest extends ApiRequest<JSONObject> {

    private String localVersion;
    private int lang;

    public DictionaryRequest(String localVersion, int lang) {
        this.localVersion = localVersion;
        this.lang = lang;
    }

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", localVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = createRequestBody(jsonObject);
        // For example, content type 3 and language 2 give the path localization/v-2/3/2.
        return ApiManager.getInstance().get(BaseApi.class).post("localization/v-2/" + Dictionary.getContentType() + "/" + lang, body);
    }

    @Override
    public void handle(@NonNull JSONObject response) {
        // A reply carrying latest_version is ignored; any other reply is treated as a full
        // dictionary with data_array, and lang -1 skips storing it.
        if (!response.has("latest_version")) {
            try {
                if (lang != -1) {
                   Dictionary.updateDictionary(response, lang);
                }

                SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(Core.getInstance().context);
                // A legacy serialized dictionary still in default preferences is removed, so
                // restoreDataFromCache stops preferring it over the new cache file; the
                // EmbeddedDictionaryVersion preference is removed with it.
                if (!TextUtils
                        .isEmpty(sharedPreferences.getString("DICTIONARY_USER", ""))) {
                    sharedPreferences
                            .edit()
                            .remove("DICTIONARY_USER")
                            .apply();

                    Core.getInstance()
                            .getSharedPreferences()
                            .edit()
                            .remove("EmbeddedDictionaryVersion")
                            .apply();
                }
            } catch (JSONException e) {
                // This is also reached when data_array is missing, in which case nothing is
                // stored.
                Logger.e("DictionaryRequest", "Failed to parse response", e);
            }
        }
    }
}
