/*
 * Keeps a request in RequestsSaver until a response arrives. Any response, even an HTTP error,
 * removes it, while a transport failure adds it for a later resend; the delegate is called after
 * either step.
 */
package com.evvolor.core.api.callbacks;

import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.api.request.RequestsSaver;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveCallback<T> implements Callback<T> {


    private Callback<T> mDelegate;
    private ApiRequest mApiRequest;

    public SaveCallback(Callback<T> delegate,ApiRequest apiRequest) {
        this.mDelegate = delegate;
        this.mApiRequest = apiRequest;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        RequestsSaver.remove(mApiRequest);
        mDelegate.onResponse(call,response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        RequestsSaver.add(mApiRequest);
        mDelegate.onFailure(call, t);
    }
}
