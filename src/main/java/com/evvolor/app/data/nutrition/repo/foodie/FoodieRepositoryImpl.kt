/*
 * Saves a downscaled copy of a camera bitmap as a JPEG, uploads it, and turns the server's JSON
 * reply into a FoodieMeal. sendImage drives the flow in a fixed order: write the file, send it,
 * parse the reply, then delete the file. The upload is callback-based, so sendImageRequest
 * suspends the coroutine, and the shared callback from the companion object resumes it with a
 * Resource holding either the raw JSON text or an error type.
 */
package com.evvolor.app.data.nutrition.repo.foodie

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.internal.StabilityInferred
import com.google.gson.Gson
import com.evvolor.app.data.nutrition.api.NutritionAPIService
import com.evvolor.app.data.nutrition.api.NutritionAPIServiceImpl
import com.evvolor.app.data.nutrition.model.foodie.FoodieMeal
import com.evvolor.app.data.nutrition.model.foodie.FoodieResponse
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.managers.CameraManager
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class FoodieRepositoryImpl {

    companion object {
        /**
         * Each of the three handlers ends in exactly one resume call, so the suspended request
         * continues with either the response text or an error whose message and data are the same
         * error type.
         */
        private fun generalCallback(continuation: Continuation<Resource<String>>) = object : GeneralCallback<JSONObject>() {
            override fun onNullResponse() {
                failure("null-response")
            }

            override fun onResponse(communityResponse: JSONObject?) {
                // An unsuccessful body is reported as "evvolor-error", which becomes both the
                // error message and the data.
                if (AppUtils.isResponseSuccessful(communityResponse))
                    continuation.resume(Resource.success(communityResponse.toString()))
                else
                    failure("evvolor-error")
            }

            override fun failure(errorType: String?) {
                // A null error type becomes an empty message, while the data stays null.
                continuation.resume(Resource.error(errorType ?: "", errorType))
            }
        }
    }

    private val apiService: NutritionAPIService get() = NutritionAPIServiceImpl

    /**
     * If the JPEG cannot be written, the method returns "image-save-error" without sending any
     * request. Otherwise the file is deleted only after the reply has been parsed, whichever way
     * parsing ends.
     */
    suspend fun sendImage(context: Context, bitmap: Bitmap): Resource<FoodieMeal> {
        // Get the dir to save file
        val storageDir = context.externalMediaDirs.firstOrNull()

        // Create file
        val name = "${System.currentTimeMillis()}.jpeg"
        // The millisecond timestamp gives each capture its own name, for example 123.jpeg.
        val imageFile = File(storageDir, name)

        // Resize the bitmap and save the file
        if (!rescaleBitmap(bitmap, imageFile.absolutePath))
            return Resource.error("image-save-error", null)

        // Request
        val response = sendImageRequest(imageFile)

        // Parse response
        val parsedResponse = parseResponse(response)

        // Delete the image file
        CameraManager.deleteImageFile(imageFile)

        return parsedResponse
    }

    /**
     * A failed request keeps its message and drops its data. A JSON parse failure, or an exception
     * from MealsUtils.init, becomes an error carrying the exception's message.
     */
    private fun parseResponse(response: Resource<String>): Resource<FoodieMeal> {
        if (response.status != Status.SUCCESS)
            return Resource.error(response.message ?: "", null)

        return try {
            val foodieResponse = Gson().fromJson(response.data, FoodieResponse::class.java)
            // This runs before the meal is returned, so an exception thrown here also becomes an
            // error result.
            MealsUtils.init(foodieResponse)
            Resource.success(foodieResponse.meal)
        } catch (e: Exception) {
            Resource.error(e.message ?: "", null)
        }
    }

    /**
     * The coroutine stays suspended until the callback built by generalCallback resumes it.
     */
    private suspend fun sendImageRequest(imageFile: File) = suspendCoroutine<Resource<String>> {
        val request = apiService.sendImage(imageFile)
        request.enqueue(generalCallback(it))
    }

    /**
     * The scaled sizes are truncated by toInt. For example, 1001x750 at 0.4 becomes 400x300,
     * because 400.4 rounds down to 400.
     */
    private fun rescaleBitmap(bitmap: Bitmap, scale: Float = .4f): Bitmap = Bitmap.createScaledBitmap(
        bitmap,
        (bitmap.width * scale).toInt(),
        (bitmap.height * scale).toInt(),
        true
    )

    /**
     * The method returns the result of compress. An IOException while opening or writing the file
     * gives false, and the stream is closed in every case.
     */
    private fun rescaleBitmap(bitmap: Bitmap, destination: String): Boolean {
        val rescaledBitmap = rescaleBitmap(bitmap)

        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(destination)
            // Quality 100 keeps full JPEG quality, so the file gets smaller only through the 0.4
            // downscale.
            return rescaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fOut?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }
}
