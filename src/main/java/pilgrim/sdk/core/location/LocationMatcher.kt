/*
 * Besides learning the regions, saveRegions stores them as JSON in a file. match reads that file
 * back and returns the first stored region whose radius contains the point, or null when the read
 * yields null or no region contains it. A cell counts only with at least MIN_POINTS points in the
 * relevant hours. A region is centred on the mean of all its cell's points, not only those hours,
 * and gets the fixed RADIUS.
 */
package pilgrim.sdk.core.location

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.util.FileUtils
import com.ixtaren.internal.util.LocationUtils
import com.ixtaren.pilgrim.LocationType
import java.util.Calendar

/**
 * Learns the user's home and work from the collected locations and matches new ones to them.
 * Home is the ~100 m cell seen most at night, work the other one seen most on weekday office hours.
 */
object LocationMatcher {
    private const val REGIONS_FILE = "regions.json"
    private const val MIN_POINTS = 3
    private const val RADIUS = 150.0

    data class Region(val lat: Double, val lng: Double, val radius: Double, val type: LocationType) {
        fun locationType(): LocationType = type
    }

    @JvmStatic
    fun learnRegions(points: List<FoursquareLocation>): List<Region> {
        // Keys are latitude and longitude times 1000, rounded: 40.71249 gives 40712 and 40.7125
        // gives 40713.
        val cells = points.groupBy { Math.round(it.lat * 1000) to Math.round(it.lng * 1000) }
        val home = cells.entries.filter { e -> e.value.count { isNight(it.time) } >= MIN_POINTS }
            .maxByOrNull { e -> e.value.count { isNight(it.time) } }
        // it != home compares map entries, so the home cell can never also be work.
        val work = cells.entries.filter { it != home && it.value.count { p -> isOfficeHours(p.time) } >= MIN_POINTS }
            .maxByOrNull { e -> e.value.count { isOfficeHours(it.time) } }
        return listOfNotNull(home?.let { region(it.value, LocationType.HOME) }, work?.let { region(it.value, LocationType.WORK) })
    }

    @JvmStatic
    fun saveRegions(context: Context, regions: List<Region>) {
        FileUtils.writeObject(context, REGIONS_FILE, 0, regions, object : TypeToken<List<Region>>() {})
    }

    @JvmStatic
    fun match(context: Context, location: FoursquareLocation): Region? =
        FileUtils.readJson(context, REGIONS_FILE, 0, object : TypeToken<List<Region>>() {}, false)
            ?.firstOrNull { LocationUtils.distance(it.lat, it.lng, location.lat, location.lng) <= it.radius }

    private fun region(points: List<FoursquareLocation>, type: LocationType) =
        Region(points.map { it.lat }.average(), points.map { it.lng }.average(), RADIUS, type)

    private fun calendar(time: Long) = Calendar.getInstance().apply { timeInMillis = time }

    /**
     * Hours follow the default time zone: 22:00 to 05:59 counts as night.
     */
    private fun isNight(time: Long): Boolean = calendar(time).get(Calendar.HOUR_OF_DAY).let { it >= 22 || it < 6 }

    private fun isOfficeHours(time: Long): Boolean {
        val c = calendar(time)
        val weekday = c.get(Calendar.DAY_OF_WEEK) !in listOf(Calendar.SATURDAY, Calendar.SUNDAY)
        // 10..16 is inclusive, so office hours end at 16:59.
        return weekday && c.get(Calendar.HOUR_OF_DAY) in 10..16
    }
}
