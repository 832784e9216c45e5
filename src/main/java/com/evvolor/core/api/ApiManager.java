/*
 * Builds and caches Retrofit service proxies behind a lazily created singleton. All proxies share
 * one static OkHttpClient, with timeouts and logging that depend on the production flag, and one
 * JSON converter factory. Each proxy is bound to the base URL read when it is created, so a
 * changed URL applies only after clearApis().
 */
package com.evvolor.core.api;

import com.evvolor.core.Core;
import com.evvolor.core.Environment;
import com.evvolor.core.api.util.JSONConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ApiManager {

    public static Converter.Factory factory = JSONConverter.create();
    private List<Object> mApis = new ArrayList<>();

    /**
     * The second setLevel call wins: BASIC in production, full bodies otherwise.
     */
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.HEADERS).setLevel(Environment.Companion.isProduction() ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.BODY);

    /**
     * Calling getInstance() here builds the singleton while the class is still initializing, which
     * works because its constructor never reads client. Timeouts are 30s write and 20s read in
     * production, and 60s each elsewhere.
     */
    public static OkHttpClient client = new OkHttpClient.Builder()
            .writeTimeout(Environment.Companion.isProduction() ? 30 : 60, TimeUnit.SECONDS)
            .readTimeout(Environment.Companion.isProduction() ? 20 : 60, TimeUnit.SECONDS)
            .addNetworkInterceptor(new HeadersInterceptor())
            .addInterceptor(ApiManager.getInstance().logging)
            .build();

    public static ApiManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public <T> T get(Class<T> api) {
        for (Object obj : mApis) {
            if (api.isInstance(obj)) {
                return api.cast(obj);
            }
        }
        final T returnApi = getRetrofitImpl().create(api);
        mApis.add(returnApi);
        return returnApi;
    }

    public static void clearApis() {
        getInstance().mApis.clear();
    }

    /**
     * A saved "base_url" preference overrides the default, which is a fixed dev host in DEV and
     * Core's baseUrl otherwise.
     */
    public static String getBaseUrl() {
        if (Core.getInstance().getEnvironment() == Environment.DEV) {
            return Core.getInstance().getSharedPreferences().getString("base_url", "https://client-api.dev1.services.example");
        } else {
            String baseUrl = Core.getInstance().baseUrl;
            return Core.getInstance().getSharedPreferences().getString("base_url", baseUrl);
        }
    }

    private Retrofit getRetrofitImpl() {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(factory)
                .client(client).build();
    }

    private static class LazyHolder {
        static final ApiManager INSTANCE = new ApiManager();
    }
}
