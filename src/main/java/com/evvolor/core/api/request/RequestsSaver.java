/*
 * Keeps a process-wide queue of ApiRequest objects waiting to be sent, mirrored as JSON in
 * SharedPreferences under "RequestsSaver". add and remove change the in-memory list under its own
 * lock and then rewrite the whole stored list, with each element written by its concrete class
 * through the shared type factory. hasPendingRequests reloads the stored list when memory is
 * empty. sendPendingRequests drains the queue and replays each request synchronously through
 * AccessTokenExpiredManager, passing non-null bodies to handle.
 */
package com.evvolor.core.api.request;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evvolor.core.Core;
import com.evvolor.core.api.AccessTokenExpiredManager;
import com.evvolor.core.api.CallNullPointerException;
import com.evvolor.core.api.RuntimeTypeAdapterFactory;
import com.evvolor.core.api.network.NetworkController;
import com.evvolor.logger.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class RequestsSaver {

    /**
     * One factory is shared by every Gson built in getGson, so a subtype registered during add is
     * known to both save and restore.
     */
    private static RuntimeTypeAdapterFactory<ApiRequest> typeFactory = RuntimeTypeAdapterFactory.of(ApiRequest.class);

    private static final List<ApiRequest> sPendingSaveApiRequests  = Collections.synchronizedList(new ArrayList<>());

    public static void add(ApiRequest apiRequest){
        synchronized (sPendingSaveApiRequests) {
            registerIfNeeded(apiRequest);

            // When duplicates are disallowed, every queued request that is an instance of the new
            // request's class, subclasses included, is dropped first, so only the newest one
            // stays.
            if(!apiRequest.allowMultiple()){
                Iterator<ApiRequest> iterator = sPendingSaveApiRequests.iterator();
                while (iterator.hasNext()) {
                    if( apiRequest.getClass().isInstance(iterator.next()) ){
                        iterator.remove();
                    }
                }
            }

            sPendingSaveApiRequests.add(apiRequest);
            // Persisting before NetworkController.enqueue means the request is already stored when
            // sending is scheduled.
            save();
            Logger.d("SaveApiRequest", "add() size:" + sPendingSaveApiRequests.size());
            NetworkController.enqueue();
        }
    }

    // Subtypes are registered lazily so saved requests can be deserialized to their concrete class
    private static void registerIfNeeded(ApiRequest apiRequest) {
        Class<? extends ApiRequest> aClass = apiRequest.getClass();
        if(!typeFactory.isRegisterAsSubtype(aClass)){
            typeFactory.registerSubtype(aClass);
        }
    }

    public static void remove(ApiRequest apiRequest){
        synchronized (sPendingSaveApiRequests) {
            // List.remove matches by equals, and the store is rewritten only when an entry was
            // actually removed.
            if( sPendingSaveApiRequests.remove(apiRequest)) {
                save();
            }
            Logger.d("SaveApiRequest", "remove() size:" + sPendingSaveApiRequests.size());
        }
    }

    private static void save() {
        SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();

        Type listType = new TypeToken<List<ApiRequest>>() {
        }.getType();
        sharedPreferences.edit()
                .putString("RequestsSaver", getGson().toJson(sPendingSaveApiRequests, listType))
                .apply();
    }

    private static void restore(Context context) {
        SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferences();

        Type listType = new TypeToken<List<ApiRequest>>() {
        }.getType();
        String string = sharedPreferences.getString("RequestsSaver", "");
        // A missing key yields "", which Gson parses to null, so nothing is added in that case.
        List<ApiRequest> fromJson = getGson().fromJson(string, listType);
        if(fromJson != null) {
            sPendingSaveApiRequests.addAll(fromJson);
        }
    }

    public static boolean hasPendingRequests(Context context) {
        synchronized (sPendingSaveApiRequests) {
            // Reloading only when memory is empty keeps stored entries from being added twice,
            // since the stored list mirrors memory after every add, remove or drain.
            if (sPendingSaveApiRequests.isEmpty()) {
                restore(context);
            }

            Logger.d("SaveApiRequest", "hasPendingRequests() size:" + sPendingSaveApiRequests.size());
            return !sPendingSaveApiRequests.isEmpty();
        }
    }

    private static final Object mutex = new Object();

    @WorkerThread
    public static void sendPendingRequests() {
        // mutex stops two drains from overlapping. The list lock is held only for the
        // copy-and-clear, so add can keep queuing new requests during the slow network replay.
        synchronized (mutex) {
            List<ApiRequest> temp = new ArrayList<>();
            synchronized (sPendingSaveApiRequests) {
                temp.addAll(sPendingSaveApiRequests);
                sPendingSaveApiRequests.clear();
                // The stored copy is emptied before any request is sent, so from here the drained
                // requests exist only in temp.
                save();
            }
            Logger.d("SaveApiRequest", "sendPendingRequests() size:" + temp.size());

            AccessTokenExpiredManager accessTokenExpiredManager = new AccessTokenExpiredManager();
            for (ApiRequest apiRequest : temp) {
                try {
                    // A null body, which Retrofit returns for a non-2xx response, is treated like
                    // a thrown error.
                    Object body = accessTokenExpiredManager.execute(apiRequest, true).body();
                    if(body == null){
                        handleFailure(apiRequest);
                        continue;
                    }
                    apiRequest.handle(body);
                } catch (IOException | JSONException | CallNullPointerException e) {
                    Logger.e("SaveApiRequest", "sendPendingRequests()", e);
                    handleFailure(apiRequest);
                }
            }
        }
    }

    private static void handleFailure(ApiRequest apiRequest) {
    }

    private static Gson getGson() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(typeFactory)
                .create();
    }
}
