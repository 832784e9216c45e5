/*
 * Runs as a WorkManager Worker that fetches the dictionary for the "LanguageId" in its input data
 * and blocks until the network callback answers. doWork builds a DictionaryRequest from the
 * locally stored "App_version", enqueues it with mDictionaryCallback, and waits on a one-count
 * latch. Each callback path sets the shared result field and then counts the latch down through
 * stopSelf, which lets doWork return that result. The retry flag must be read before the request
 * is enqueued, because the failure paths consult it.
 */
package com.evvolor.core.dictionary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evvolor.core.Core;
import com.evvolor.core.api.callbacks.GeneralCallback;
import com.evvolor.core.utils.Version;
import com.evvolor.logger.Logger;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class StringsService extends Worker {


    /**
     * Read from input data in doWork before the enqueue. It decides whether failure and
     * null-response paths ask WorkManager to retry or to fail.
     */
    private boolean          retry;
    /**
     * Starts as success and only the failure and null-response paths overwrite it. A response with
     * "latest_version", or one whose JSON fails to parse, still ends as success.
     */
    private ListenableWorker.Result result = ListenableWorker.Result.success();
    private GeneralCallback<JSONObject> mDictionaryCallback = new GeneralCallback<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Logger.d("StringsService", "onResponseDictionary()");

            // A response carrying "latest_version" skips the update entirely and only releases the
            // latch.
            if (!response.has("latest_version")) {
                try {
                    // The -1 default means no language was given. The dictionary update is then
                    // skipped, but the stored user-dictionary cleanup below still runs.
                    int languageId = getInputData().getInt("LanguageId", -1);
                    if (languageId != -1) {
                        Logger.d("StringsService", "Dictionary network response updating for languageId : " +  languageId);
                        Dictionary.updateDictionary(response, languageId);
                    }
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(Core.getInstance().context);
                    String userDict = sp.getString("DICTIONARY_USER", "");

                    // Only when a non-empty "DICTIONARY_USER" is stored are both it and
                    // "EmbeddedDictionaryVersion" removed, from two different preference stores.
                    if (!TextUtils.isEmpty(userDict)) {
                        sp.edit().remove("DICTIONARY_USER").apply();
                        Core.getInstance().getSharedPreferences().edit().remove("EmbeddedDictionaryVersion").apply();
                    }

                } catch (JSONException e) {
                    Logger.e("StringsService", "Failed to parse response", e);
                }

            }
            stopSelf();
        }

        @Override
        public void failure(String error) {
            if (retry) {
                result = ListenableWorker.Result.retry();
            } else {
                result = ListenableWorker.Result.failure(new Data.Builder().putString("failure_reason", "no internet connection").build());
            }
            stopSelf();
        }

        @Override
        public void onNullResponse() {
            super.onNullResponse();
            Logger.e("StringsService", "dictionary response is null");
            // With retry set, the work is rescheduled.
            if (!retry) {
                result = ListenableWorker.Result.failure(new Data.Builder().putString("failure_reason", "general technical error").build());
            } else {
                result = ListenableWorker.Result.retry();
            }
            stopSelf();
        }
    };
    /**
     * Count of one, so the first stopSelf call releases doWork.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);


    public StringsService(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        Logger.d("StringsService", "getDictionary() start");

        int languageId = getInputData().getInt("LanguageId", -1);
        // The version string sent with the request comes from the dictionary's own "App_version"
        // entry.
        Version appLocalVersion = new Version(Dictionary.get("App_version"));
        DictionaryRequest dictionaryRequest = new DictionaryRequest(appLocalVersion.get(), languageId);
        // Defaults to true, so a job queued without "retry" is retried on failure.
        retry = getInputData().getBoolean("retry", true);
        dictionaryRequest.enqueue(mDictionaryCallback);

        // Block on the latch until the response is received.
        try {
            // There is no timeout, so doWork returns only after a callback counts down or the
            // thread is interrupted. On interrupt, it returns whatever result holds, success by
            // default.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Logger.d("StringsService", "getDictionary() done: " + result);
        return result;
    }

    private void stopSelf() {
        countDownLatch.countDown();
    }

}
