package com.ixtaren.pilgrim

import android.content.Context
import app.sdk.core.model.WifiConnectionInfo
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Venue
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.util.FileUtils

/**
 * A stop of the user. The current one is kept in a file so that a later location can end it.
 */
class Visit(
    var pilgrimVisitId: String?,
    var venue: Venue?,
    val type: LocationType,
    val arrival: Long,
    val confidence: Confidence,
    val location: FoursquareLocation,
    val wifi: WifiConnectionInfo?,
    val otherPossibleVenues: List<Venue>?,
    val stopDetectionAlgorithm: StopDetectionAlgorithm?,
    val segments: List<String>?,
    var stateProvider: String?
) {
    /** 0 until the user leaves. */
    var departure: Long = 0
    var sentArrivalTrigger: Boolean? = null

    fun hasDeparted(): Boolean = departure > 0

    /** The server may name the visit or its venue only when the departure is sent. */
    fun updateVisitWithResponse(response: PilgrimVisitResponse) {
        response.pilgrimVisitId?.let { pilgrimVisitId = it }
        response.venue?.let { venue = it }
    }

    override fun toString(): String =
        "Visit(id=$pilgrimVisitId, venue=${venue?.name}, type=$type, confidence=$confidence, arrival=$arrival, departure=$departure, location=$location)"

    companion object {
        private const val CURRENT_VISIT_FILE = "current_visit.json"

        @JvmStatic
        fun getCurrentVisit(context: Context): Visit? =
            FileUtils.readJson(context, CURRENT_VISIT_FILE, 0, TypeToken.get(Visit::class.java), false)

        @JvmStatic
        fun saveCurrentVisit(context: Context, visit: Visit) {
            FileUtils.writeObject(context, CURRENT_VISIT_FILE, 0, visit, TypeToken.get(Visit::class.java))
        }

        @JvmStatic
        fun clearVisit(context: Context) {
            FileUtils.delete(context, CURRENT_VISIT_FILE)
        }
    }
}
