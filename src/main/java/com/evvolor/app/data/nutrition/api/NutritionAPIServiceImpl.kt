/*
 * Default nutrition service that splits its work between two clients. Text search, ingredient
 * lookup and branded-item lookup go to the food library through NutritionXApiManager. Image upload
 * and recommended meals go to the app backend. Meal storage, deletion and goal updates return the
 * shared meals library requests. Every request object builds its Retrofit call only inside
 * getCall, so the locale and user token reflect the state at that moment.
 */
package com.evvolor.app.data.nutrition.api

import androidx.core.content.edit
import com.evvolor.app.data.nutrition.api.nutritionx.NutritionXApiManager
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.util.UrlBuilder
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.ArrayResult
import com.evvolor.core.api.BaseApi
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.mealslibrary.api.MealGoalRequest
import com.evvolor.mealslibrary.api.MealRequest
import com.evvolor.mealslibrary.models.Meal
import java.io.File
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject
import retrofit2.Call

object NutritionAPIServiceImpl : NutritionAPIService {
    /**
     * External food database client used for search and ingredient queries.
     */
    private val foodLibraryApiManager: FoodLibraryApiManager = NutritionXApiManager
    /**
     * App backend client used for image upload and recommendations.
     */
    private val swcApiManager: ApiManager = ApiManager.getInstance()

    override fun search(query: String) = object : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            // Query parameters are appended by UrlBuilder, so the search text and locale both end
            // up in the URL instead of a body.
            val url = UrlBuilder("v2/search/instant/")
                .addParam("query", query)
                .addParam("locale", getLocale())
                .build()

            return foodLibraryApiManager.get(BaseApi::class.java).get(url)
        }
    }

    override fun getIngredients(foodName: String) = object : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            // Sends the food name as a natural-language query; taxonomy is requested as a boolean
            // flag alongside the locale.
            val json = JSONObject().apply {
                put("query", foodName)
                put("taxonomy", true)
                put("locale", getLocale())
            }
            return foodLibraryApiManager.get(BaseApi::class.java).post("v2/natural/nutrients/", createRequestBody(json))
        }
    }

    override fun getBrandedIngredients(foodId: String) = object : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            // Branded lookups pass the identifier as nix_item_id and do not send a locale, unlike
            // search.
            val url = UrlBuilder("v2/search/item/")
                .addParam("nix_item_id", foodId)
                .addParam("taxonomy", true)
                .build()

            return foodLibraryApiManager.get(BaseApi::class.java).get(url)
        }
    }

    override fun sendImage(image: File) = object : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            // The file is always labelled image/jpeg and sent as the multipart form field "file"
            // under its own file name.
            val requestFile: RequestBody = image.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val body: MultipartBody.Part = MultipartBody.Part.createFormData("file", image.name, requestFile)

            return swcApiManager.get(BaseApi::class.java).uploadImage("api/chat/submit-file", body)
        }
    }

    override fun getRecommendedMeals(id: Int): ApiRequest<JSONObject> = object : ApiRequest<JSONObject>() {
        override fun getCall(): Call<JSONObject> {
            val item = JSONObject()
            val user = UserEvvolor.getInstance()


            item.put("recommended_items_id", id)
            item.put("access_token", user.token)

            return swcApiManager.get(BaseApi::class.java).post("/meals_reporting/get-recommended-items", createRequestBody(item))
        }

        // After the base handling, the raw response and the current time are saved to preferences,
        // which gives later reads a cached list and a timestamp to judge its age.
        override fun handle(response: JSONObject) {
            super.handle(response)

            evvolorPreferences.edit {
                putLong("recommended_meals_last_check", System.currentTimeMillis())

                putString("recommended_meals_list", response.toString())
            }
        }
    }

    /**
     * Returns a new store request from the meals library; the meal argument is not passed into it
     * here.
     */
    override fun reportMeal(meal: Meal): ApiRequest<ArrayResult<Meal>> = MealRequest.Store()

    override fun updateMealGoal(): ApiRequest<JSONObject> = MealGoalRequest.Get()

    override fun deleteMeal(meal: Meal): ApiRequest<JSONObject> = MealRequest.Delete(meal)

    /**
     * Dutch maps to "nl_NL" and every other language, Hebrew included, falls back to "en_US".
     */
    private fun getLocale() = when (Dictionary.getLanguageId()) {
        Dictionary.Language.Dutch.getId() -> "nl_NL"

        else -> "en_US"
    }
}
