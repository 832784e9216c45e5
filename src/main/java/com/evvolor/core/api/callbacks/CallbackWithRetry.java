/*
 * Re-enqueues a failed call up to twice before passing the failure to the wrapped callback, giving
 * three attempts in all.
 */
package com.evvolor.core.api.callbacks;

import com.evvolor.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallbackWithRetry<T> implements Callback<T> {

    private int mRetryCount = 0;
    private Callback<T> mCallback;

    public CallbackWithRetry(Callback<T> callback) {
        mCallback = callback;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        mRetryCount = 0;
        mCallback.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Counts 0 and 1 retry; at 2 the failure passes on and the count resets.
        if (mRetryCount++ < 2) {
            try {
                Logger.d("CallbackWithRetry", "retry: " + new URL(call.request().url().toString()).getPath());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // A Call runs only once, so a clone is enqueued, with this same wrapper keeping the
            // count.
            call.clone().enqueue(this);
        } else {
            mRetryCount = 0;
            mCallback.onFailure(call, t);
        }
    }
}
