/*
 * Base for one server call whose response body has type T: a subclass supplies the Retrofit Call
 * through getCall, and callers run it either blocking with execute or asynchronously with enqueue.
 * requestBody and createRequestBody build the application/json body, and getDefaultCallback passes
 * a successful body to handle, which subclasses override.
 */
package com.evvolor.core.api.request;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.CallNullPointerException;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.utils.encryption.Password;
import com.evvolor.logger.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiRequest<T> {

    /**
     * Blocks on Call.execute, so it must run off the main thread. A null Call becomes
     * CallNullPointerException. The URL is parsed only for the log line, so a malformed URL is
     * printed and the response is still returned.
     */
    @WorkerThread
    public Response<T> execute() throws IOException, JSONException, CallNullPointerException {
        Call<T> call = getCall();
        if(call == null){
            throw new CallNullPointerException(getClass().getSimpleName() + ", call cannot be null");
        }
        Logger.d("ApiRequest", "execute() " + getClass().getSimpleName());

        Response<T> result = call.execute();
        try {
            Logger.d("ServerCall", "execute() success: " + new URL(call.request().url().toString()).getPath());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Does nothing by default. The default callback and the pending-request replay both pass
     * successful bodies here, so subclasses override it to consume them.
     */
    public void handle(@NonNull T body){

    }

    @NonNull
    public void enqueue(@NonNull Callback<T> callback) {
        // Unlike execute, a null Call or a JSONException from getCall is swallowed here, and the
        // callback is then never invoked.
        try {
            Call<T> call = getCall();
            if(call == null){
                return;
            }
            Logger.d("ApiRequest", "enqueue() " + getClass().getSimpleName());
            call.enqueue(callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected String getB64Auth(){
        return Password.getB64Auth();
    }

    @NonNull
    protected RequestBody createRequestBody(JSONObject jsonObject) {
        return RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
    }

    public Callback<T> getDefaultCallback() {
        return new GeneralCallback<T>() {
            @Override
            public void onResponse(T response) {
                ApiRequest.this.handle(response);
            }

            @Override
            public void failure(String errorCode) {
            }
        };
    }

    public boolean allowMultiple() {
        return false;
    }

    /**
     * With no extra pairs the body is {"access_token": token}. A pair keyed "access_token"
     * replaces the token, because JSONObject.put overwrites existing keys.
     */
    protected RequestBody requestBody(Pair<String, ?>... additionalParameters) throws JSONException {
        UserEvvolor user = UserEvvolor.getInstance();

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("access_token", user.getToken());

        if(additionalParameters != null){
            for (Pair<String, ?> additionalParameter : additionalParameters) {
                jsonObject.put(additionalParameter.first, additionalParameter.second);
            }
        }

        return createRequestBody(jsonObject);
    }

    protected abstract Call<T> getCall() throws JSONException;

    public boolean requestOnWorkerThread() {
        return false;
    }
}
