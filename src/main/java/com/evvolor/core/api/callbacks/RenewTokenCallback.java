/*
 * Sits between Retrofit and a delegate callback to intercept responses that expiredManager reports
 * as an expired token; other responses and all failures go straight to the delegate.
 */
package com.evvolor.core.api.callbacks;

import androidx.annotation.NonNull;

import com.evvolor.core.SDKsLink;
import com.evvolor.core.api.AccessTokenExpiredManager;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.logger.Logger;

import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import evvolor.fa.com.api.model.util.ErrorHandler;

public class RenewTokenCallback<T> implements Callback<T> {

    private final ApiRequest<T> mApiRequest;
    private Callback<T> mDelegate;

    public RenewTokenCallback(@NonNull Callback<T> delegate, @NonNull ApiRequest<T> apiRequest) {
        mDelegate = delegate;
        mApiRequest = apiRequest;
    }

    @Override
    public void onResponse(final Call<T> call, final Response<T> response) {
        T body = response.body();
        AccessTokenExpiredManager<T> expiredManager = new AccessTokenExpiredManager<>();
        // The body and HTTP code decide expiry, and an expired response is not handed to the
        // delegate directly. When passwordlessUser() is true a SESSION_EJECTION is raised;
        // otherwise the manager re-enqueues the call with the delegate and request.
        if (expiredManager.checkExpired(body, response.code())) {
            ErrorHandler.printErrorIfHas(body);
            if(passwordlessUser()){
                Logger.d("RenewTokenCallback", "token expired - handling SESSION_EJECTION");
                SDKsLink.getInstance().handle("SESSION_EJECTION");
            }else{
                expiredManager.enqueue(call,mDelegate,mApiRequest);
            }
        } else {
            // A delegate exception is logged with the request path and rethrown; the rethrow
            // compiles without a throws clause because only unchecked exceptions can reach it.
            try{
                mDelegate.onResponse(call, response);
            }catch (Exception e){
                e.printStackTrace();
                try {
                    Logger.e("ServerCall", "error: " + new URL(call.request().url().toString()).getPath(), e);
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                }
                throw e;
            }
        }
    }

    private boolean passwordlessUser() {
        return true;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        mDelegate.onFailure(call, t);
    }
}
