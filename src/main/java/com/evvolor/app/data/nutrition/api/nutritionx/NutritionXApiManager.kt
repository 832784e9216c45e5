package com.evvolor.app.data.nutrition.api.nutritionx

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.data.nutrition.api.FoodLibraryApiManager
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * The nutrition search service. Its address is the "nutrition_base_url" setting, with the
 * nutrition_base_url resource as fallback; the APIs are made again when the address changes.
 */
object NutritionXApiManager : FoodLibraryApiManager {
    private val apis = mutableListOf<Any>()
    private var apisUrl: String? = null

    val baseUrl: String
        get() = Core.instance.sharedPreferences.getString("nutrition_base_url", null)
            ?: Core.instance.context.getString(R.string.nutrition_base_url)

    @Synchronized
    override fun <T> get(apiInterface: Class<T>): T {
        val url = baseUrl
        if (url != apisUrl) {
            apis.clear()
            apisUrl = url
        }
        apis.firstOrNull { apiInterface.isInstance(it) }?.let { return apiInterface.cast(it) }
        val api = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(ApiManager.factory)
            .client(OkHttpClient())
            .build()
            .create(apiInterface)
        apis.add(api as Any)
        return api
    }
}
