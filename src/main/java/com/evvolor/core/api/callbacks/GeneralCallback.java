/*
 * Adapts Retrofit's callback into two simpler hooks: a non-null body goes to onResponse(T) and a
 * transport failure goes to failure(message), each after logging the request path.
 */
package com.evvolor.core.api.callbacks;

import com.evvolor.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evvolor.fa.com.api.model.util.ErrorHandler;

public abstract class GeneralCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            Logger.d("ServerCall", "success: " + new URL(call.request().url().toString()).getPath());
        } catch (MalformedURLException e) {
            Logger.d("ServerCall", "error, entered to catch");
            e.printStackTrace();
        }
        T body = response.body();
        // Retrofit gives no body for non-2xx responses, so HTTP errors land here rather than in
        // onResponse(T).
        if (body == null) {
            onNullResponse();
        } else {
            ErrorHandler.printErrorIfHas(body);
            this.onResponse(response.body());
        }
    }

    /**
     * Override to react to an empty or unsuccessful response; by default it only logs.
     */
    public void onNullResponse() {
        Logger.d("ServerCall", "onNullResponse");
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            Logger.e("ServerCall", "error: " + new URL(call.request().url().toString()).getPath(), t);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Subclasses get only the throwable's toString(), not the throwable itself.
        this.failure(t.toString());
    }

    public abstract void onResponse(T response);

    public abstract void failure(String message);
}
