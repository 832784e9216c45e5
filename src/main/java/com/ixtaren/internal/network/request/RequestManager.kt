/*
 * Builds every server request. It adds the consumer key, the secret and any stored user info to
 * the caller's parameters, then joins the path to the server address. One instance is installed
 * process-wide through init and read back through get and its two aliases.
 */
package com.ixtaren.internal.network.request

import android.content.Context
import android.content.pm.PackageManager
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import com.ixtaren.internal.pilgrim.PilgrimPreferences

/**
 * Builds the requests to the SDK's server. The server's address is the "pilgrim_base_url"
 * preference, else the manifest meta-data "com.ixtaren.pilgrim.base_url".
 */
class RequestManager(
    private val context: Context,
    private val consumerKey: String,
    private val consumerSecret: String,
    private val preferences: PilgrimPreferences
) {
    /**
     * Read on every access, so a changed preference applies to the next request; the preference
     * wins over the manifest, and if neither is present this throws.
     */
    val baseUrl: String
        get() = preferences.prefs.getString(BASE_URL_KEY, null)
            ?: context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(BASE_URL_META_DATA)
            ?: throw IllegalStateException("No server address: set $BASE_URL_META_DATA in the manifest")

    /** The user info (JSON) sent with every request. */
    @Volatile
    var userInfo: String? = preferences.prefs.getString(USER_INFO_KEY, null)

    fun <T : FoursquareType> create(path: String, type: Class<T>, params: Map<String, String?>): Request<T> {
        val all = HashMap<String, String>()
        all["consumerKey"] = consumerKey
        all["consumerSecret"] = consumerSecret
        userInfo?.let { all["userInfo"] = it }
        // Written after the credentials, so a caller's key of the same name replaces them; null
        // values are skipped, not sent empty.
        params.forEach { (key, value) -> if (value != null) all[key] = value }
        // All trailing slashes are trimmed before one is added, so a base ending in two slashes
        // plus search still has a single slash before search.
        return Request(baseUrl.trimEnd('/') + "/" + path, all, type)
    }

    /**
     * ll joins latitude and longitude with a comma and no space, for example 40.5,-73.9.
     */
    fun locationParams(location: FoursquareLocation): Map<String, String?> = mapOf(
        "ll" to "${location.lat},${location.lng}",
        "llAcc" to location.accuracy.toString(),
        "timestamp" to location.time.toString()
    )

    /**
     * A null checksum is dropped by create and not sent.
     */
    fun fetchGeofences(location: FoursquareLocation, checksum: String?): Request<FetchGeofencesResponse> =
        create("geofences", FetchGeofencesResponse::class.java, locationParams(location) + ("checksum" to checksum))

    /** The daily check-in that returns the current settings. */
    fun createRequest(): Request<BasePilgrimResponse> = create("stillsailing", BasePilgrimResponse::class.java, emptyMap())

    companion object {
        const val BASE_URL_KEY = "pilgrim_base_url"
        const val BASE_URL_META_DATA = "com.ixtaren.pilgrim.base_url"
        const val USER_INFO_KEY = "pilgrimsdk_user_info"

        @Volatile
        private var requests: RequestManager? = null

        @JvmStatic
        fun init(requestManager: RequestManager) {
            // Replaces any earlier instance; calls made through ApiClient before this fail.
            requests = requestManager
        }

        @JvmStatic
        fun getInstance(): RequestManager? = requests

        @JvmStatic
        fun get(): RequestManager? = requests

        @JvmStatic
        fun instance(): RequestManager? = requests
    }
}
