/*
 * Turns engine events into calls to the SDK's server: a stop search, a visit arrival or departure,
 * location trails and a user-state query. Each method builds a parameter map and passes it to
 * call. Many maps start from the location's ll, llAcc and timestamp. The process-wide
 * RequestManager turns the map into a request, and NetworkClient sends it. RequestManager.init
 * must have run first, or every method throws. Null values are dropped when the request is built,
 * so optional fields are left out of the form.
 */
package com.ixtaren.internal.network

import android.content.Context
import android.telephony.TelephonyManager
import app.sdk.model.LocationTrailPoint
import app.sdk.model.WifiScanResult
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.network.request.Request
import com.ixtaren.internal.network.request.RequestManager
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.UserStateResponse
import com.ixtaren.internal.pilgrim.PilgrimSearch
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

/**
 * The SDK's calls to its server.
 */
class ApiClient(private val context: Context, private val networkClient: NetworkClient) {

    /**
     * Looks up the process-wide RequestManager on each call; before RequestManager.init it throws
     * NullPointerException instead of returning null.
     */
    private fun requests(): RequestManager =
        RequestManager.get() ?: throw NullPointerException("Requests instance was not set via Requests.init before calling")

    /**
     * A failure to reach the server surfaces as NetworkException from NetworkClient.execute; an
     * HTTP error status still returns an ApiResponse carrying that code.
     */
    private fun <T : FoursquareType> call(path: String, type: Class<T>, params: Map<String, String?>) =
        ApiResponse(networkClient.execute(requests().create(path, type, params)))

    /**
     * Null when collection is off or the telephony service is unavailable; the carrier key is then
     * left out of the form.
     */
    private fun carrier(collectCarrierId: Boolean): String? =
        if (collectCarrierId) (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName else null

    /** Asks where the user stopped. */
    fun pilgrimSearch(
        location: FoursquareLocation,
        searchInput: Map<String, String>,
        logItem: PilgrimLogEntry,
        locationType: LocationType,
        manual: Boolean,
        algorithm: StopDetectionAlgorithm
    ): ApiResponse<PilgrimSearch> {
        // Set before sending, so the log entry records a ping even when the call throws.
        logItem.setDidPingServer(true)
        // Kotlin's map + lets later keys win: searchInput overrides the location keys, and the
        // three fixed keys override both.
        return call(
            "search", PilgrimSearch::class.java,
            requests().locationParams(location) + searchInput + mapOf(
                "locationType" to locationType.name, "manual" to manual.toString(), "stopDetectionAlgorithm" to algorithm.name
            )
        )
    }

    /**
     * Example: batteryOk false sends batteryOk=false with the EMA algorithm and no other search
     * input.
     */
    fun pilgrimSearch(location: FoursquareLocation, batteryOk: Boolean, logItem: PilgrimLogEntry, locationType: LocationType, manual: Boolean) =
        pilgrimSearch(location, mapOf("batteryOk" to batteryOk.toString()), logItem, locationType, manual, StopDetectionAlgorithm.EMA)

    /** Sends an arrival or, with departure, the end of a visit. */
    fun sendVisit(
        location: FoursquareLocation,
        visit: Visit,
        wifi: List<WifiScanResult>?,
        departure: Boolean,
        collectCarrierId: Boolean,
        providerName: String
    ): ApiResponse<PilgrimVisitResponse> = call(
        "visits", PilgrimVisitResponse::class.java,
        requests().locationParams(location) + mapOf(
            "visitId" to visit.pilgrimVisitId,
            "venueId" to visit.venue?.id,
            "locationType" to visit.type.name,
            "arrival" to visit.arrival.toString(),
            "departure" to if (departure) visit.departure.toString() else null,
            "provider" to providerName,
            "carrier" to carrier(collectCarrierId),
            "wifi" to wifi?.let { Fson.toJson(it) }
        )
    )

    /**
     * Unlike the other calls, this sends no location parameters; a null visitId or carrier is left
     * out.
     */
    fun sendTrail(trail: List<LocationTrailPoint>, visitId: String?, collectCarrierId: Boolean): ApiResponse<BasePilgrimResponse> =
        call(
            "trails", BasePilgrimResponse::class.java,
            mapOf("trail" to Fson.toJson(trail), "visitId" to visitId, "carrier" to carrier(collectCarrierId))
        )

    /**
     * Carrier collection is on only for the text true in any letter case; null or any other text
     * turns it off.
     */
    fun sendTrails(trails: List<LocationTrailPoint>, visitId: String?, collectCarrierId: String?) =
        sendTrail(trails, visitId, collectCarrierId.toBoolean())

    /** The trail collected inside a large venue, sent once the user leaves it. */
    fun sendMultiStopTrail(location: FoursquareLocation, visitId: String?, trail: List<LocationTrailPoint>): ApiResponse<BasePilgrimResponse> =
        call(
            "trails/multistop", BasePilgrimResponse::class.java,
            requests().locationParams(location) + mapOf("visitId" to visitId, "trail" to Fson.toJson(trail))
        )

    /**
     * Builds the request now, so the server address and user info are read here, but nothing is
     * sent until PreparedCall.execute.
     */
    fun forLocation(location: FoursquareLocation): PreparedCall<UserStateResponse> =
        prepare(requests().create("userstates", UserStateResponse::class.java, requests().locationParams(location)))

    fun <T : FoursquareType> prepare(request: Request<T>) = PreparedCall(networkClient, request)
}
