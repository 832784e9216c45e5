/*
 * Zips every file in the logger's directory into one archive inside that directory and uploads it
 * as a multipart form with identity number, access token and app type. When there is no directory
 * or it is empty, getCall returns null instead of a call. handle deletes old log files once the
 * response reports no error.
 */
package com.evvolor.core.logger;

import androidx.annotation.NonNull;

import com.evvolor.core.Core;
import com.evvolor.core.UserEvvolor;
import com.evvolor.core.api.ApiManager;
import com.evvolor.core.api.CoreApi;
import com.evvolor.core.api.request.ApiRequest;
import com.evvolor.core.fileManager.ZipManager;
import com.evvolor.logger.Logger;
import com.evvolor.logger.LoggerUtils;

import java.io.File;
import java.util.Date;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SendLogRequest extends ApiRequest<JSONObject> {

    /**
     * Explicit credentials. When null, getCall falls back to the current UserEvvolor id and token.
     */
    private String accessToken;
    private String identityNumber;

    @Override
    protected Call<JSONObject> getCall() throws JSONException {
        File dirFile = LoggerUtils.getLogDirectory(Core.getInstance().context, Logger.getInstance().getRootDirectory(), Logger.getInstance().getSubDirectory());
        File[] files;
        if(dirFile == null)
            return null;
        files = dirFile.listFiles();
        // Both a null listing and an empty directory produce a null call.
        if(files == null || files.length <= 0)
            return null;
        // The archive is named from the current epoch milliseconds plus "Log.zip", placed in the
        // log directory. Because files was listed before this point, the new zip is not among the
        // files zipped.
        File zip = new File(dirFile, System.currentTimeMillis() + "Log.zip");


        ZipManager.zip(files, zip.getPath(), true);
        MediaType mediaTypeForm = MultipartBody.FORM;
        RequestBody identityNumberBody = RequestBody.create(mediaTypeForm,
                identityNumber != null ? identityNumber:UserEvvolor.getInstance().getId());
        RequestBody accessTokenBody = RequestBody.create(mediaTypeForm,
                    accessToken != null ? accessToken:UserEvvolor.getInstance().getToken());
        RequestBody appType = RequestBody.create(mediaTypeForm,
                String.valueOf(Core.getInstance().getAppType()));

        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), zip);

        // The archive is sent in the form part "log" under its own file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("log", zip.getName(), requestFile);
        return ApiManager.getInstance().get(CoreApi.class).uploadLogFile(identityNumberBody, accessTokenBody, appType, body);
    }

    @Override
    public void handle(@NonNull JSONObject response) {
        // A missing "error" key defaults to "false" and counts as success. Any other value, such
        // as "true", leaves the log files in place.
        if(response.optString("error", "false").equals("false"))
        {
            //successful upload
            LoggerUtils.deleteOldLogFiles(Core.getInstance().context, Logger.getInstance().getRootDirectory(), Logger.getInstance().getSubDirectory(), -1, new Date());
        }
    }
}
