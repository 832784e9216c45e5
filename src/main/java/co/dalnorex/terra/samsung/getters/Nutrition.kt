/*
 * Reads nutrition and hydration records from the health data store for a date range and posts them
 * as JSON, reporting the outcome to a callback. getNutritionData walks the range one day at a
 * time. For each day it runs a raw read and an aggregated read and blocks on both. Each raw record
 * becomes a Meals entry, and the aggregated totals fill the day's NutritionData. The days collect
 * in a set held on the instance, which is serialized once and sent through
 * HealthStoreManager.postData.
 */
package co.dalnorex.terra.samsung.getters

import android.util.Log
import co.dalnorex.terra.appendWithInitialSet
import co.dalnorex.terra.samsung.HealthStoreManager
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addCumulativeAggregationSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.addIntervalReadSpecIfPermissionsIncluded
import co.dalnorex.terra.samsung.HealthStoreManager.Companion.searchDataType
import co.dalnorex.terra.samsung.models.Meals
import co.dalnorex.terra.samsung.models.NutritionData
import com.google.android.libraries.healthdata.data.CumulativeAggregationSpec
import com.google.android.libraries.healthdata.data.IntervalDataTypes
import com.google.android.libraries.healthdata.data.IntervalReadSpec
import com.google.android.libraries.healthdata.data.ReadAggregatedDataRequest
import com.google.android.libraries.healthdata.data.ReadDataRequest
import com.google.android.libraries.healthdata.data.TimeSpec
import com.google.gson.Gson
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Date

class Nutrition(private val store: HealthStoreManager, private val devId: String, private val uniqueId: String) {
    private val gson = Gson()
    /**
     * Holds the JSON of the last call, assigned after the loop; inside the loop the local val
     * nutritionData hides it.
     */
    private var nutritionData = ""
    /**
     * Read once when the object is built, so every request this instance builds uses that same
     * permission snapshot.
     */
    private val givenPermissions = store.checkPermissionsAcquired()
    /**
     * Cleared at the start of each call, so each post contains only the days from that call.
     */
    private val nutritionDataPayloads: MutableSet<NutritionData> = mutableSetOf()

    /**
     * The calling thread waits on every day's futures. The callback fires only after the post,
     * with true or false.
     */
    fun getNutritionData(startDate: Date, endDate: Date, callback: (Boolean) -> Unit = {}){
        nutritionDataPayloads.clear()
        for (date in store.strideDay(startDate, endDate)) {
            val queryStartInstant: Instant
            val queryEndInstant: Instant
            // The first day starts at the exact startDate and ends at the next midnight UTC, or at
            // endDate if that comes first. A 10:30 UTC start gives the window 10:30 to 00:00. This
            // branch is checked first, so it applies even when startDate and endDate fall on the same day.
            if (date == startDate) {
                queryStartInstant = date.toInstant()
                queryEndInstant = minOf(Date(date.time + 86400000).toInstant().truncatedTo(ChronoUnit.DAYS), endDate.toInstant())
            } else if (date.time + 86400000 > endDate.time) {
                queryStartInstant = date.toInstant().truncatedTo(ChronoUnit.DAYS)
                queryEndInstant = endDate.toInstant()
            } else {
                // Middle days span a whole UTC day, from one midnight to the next.
                queryStartInstant = date.toInstant().truncatedTo(ChronoUnit.DAYS)
                queryEndInstant = Date(date.time + 86400000).toInstant().truncatedTo(ChronoUnit.DAYS)
            }

            // build a read request for nutrition data
            val readRequest = addIntervalReadSpecIfPermissionsIncluded(
                ReadDataRequest.builder(),
                IntervalReadSpec.builder(IntervalDataTypes.NUTRITION).build(),
                givenPermissions
            )
                .setTimeSpec(TimeSpec.builder().setStartTime(queryStartInstant).setEndTime(queryEndInstant).build())
                .build()

            // build an aggregated read request for cumulative nutrition and hydration data
            val aggregateRequest = addCumulativeAggregationSpecIfPermissionsIncluded(
                addCumulativeAggregationSpecIfPermissionsIncluded(
                    ReadAggregatedDataRequest.builder(),
                    CumulativeAggregationSpec.builder(IntervalDataTypes.NUTRITION).build(),
                    givenPermissions
                ),
                CumulativeAggregationSpec.builder(IntervalDataTypes.HYDRATION).build(),
                givenPermissions
            )
                .setTimeSpec(TimeSpec.builder().setStartTime(queryStartInstant).setEndTime(queryEndInstant).build())
                .build()
            // execute both requests and wait for their results
            val response = store.healthDataStore.readData(readRequest).get()
            // The get calls sit outside the try, so an exception from either read leaves the
            // method without invoking the callback.
            val aggregatedResponse = store.healthDataStore.readAggregatedData(aggregateRequest).get()

            // collect the individual meals of the day
            val meals = searchDataType(
                response.intervalDataSets,
                IntervalDataTypes.NUTRITION
            )?.data?.stream()?.appendWithInitialSet { d ->
                val excerciseData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.calories
                )
                // Each nutrition record in the day's raw response is mapped by this lambda into
                // one Meals. If the response has no nutrition data set, meals falls back to an
                // empty set.
                val cholesterolData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.cholesterol
                )
                val fiberData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.dietaryFiber
                )
                val proteinData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.protein
                )
                val sodiumData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.sodium
                )
                val sugarData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.sugar
                )
                val carbsData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.totalCarbohydrate
                )
                val fatData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.totalFat
                )
                val vitaminAData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.vitaminA
                )
                val vitaminCData = d.getDoubleValue(
                    IntervalDataTypes.NUTRITION.vitaminC
                )
                val type = d.getEnumValue(
                    IntervalDataTypes.NUTRITION.mealType
                )
                // The arguments are positional, so their order must match the Meals constructor:
                // fiber second, cholesterol third, calories fourth, protein at position 25 and the
                // meal type last.
                Meals(
                    null, fiberData, cholesterolData, excerciseData,
                    null, null, null, null, null, null, null, null, null, null,
                    null, null, null, null, null, null, null, null, null, null,
                    proteinData, null, null, null,
                    sodiumData, sugarData, null, carbsData, fatData, null, null, vitaminAData, null, null,
                    vitaminCData, null, null, null, null, type
                )
            } ?: emptySet()

            // The end timestamp is always start plus 86400 seconds, whatever the query window was.
            // A first day starting at 10:30 UTC is therefore labelled as ending at 10:30 the next
            // day.
            val nutritionData = NutritionData(
                queryStartInstant.toEpochMilli(),
                queryStartInstant.plusSeconds(86400).toEpochMilli(),
                meals
            )
            // This is null when the aggregated response has no nutrition entry, and then every
            // total below stays null.
            val dailySummary = aggregatedResponse.cumulativeDataList.let {
                searchDataType(
                    it,
                    IntervalDataTypes.NUTRITION
                )
            }

            nutritionData.calories = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.calories)
            nutritionData.protein = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.protein)
            nutritionData.carbohydrate = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.totalCarbohydrate)
            nutritionData.cholesterol = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.cholesterol)
            nutritionData.dietaryFiber = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.dietaryFiber)
            nutritionData.fat = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.totalFat)
            nutritionData.sodium = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.sodium)
            nutritionData.sugar = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.sugar)
            nutritionData.vitaminA = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.vitaminA)
            nutritionData.vitaminC = dailySummary?.total?.getDoubleValue(IntervalDataTypes.NUTRITION.vitaminC)

            val dailyHydrationSummary = aggregatedResponse.cumulativeDataList.let {
                searchDataType(
                    it,
                    IntervalDataTypes.HYDRATION
                )
            }
            // Fluid intake comes from the hydration aggregate's volume and is null when no
            // hydration entry exists.
            nutritionData.fluidIntake = dailyHydrationSummary?.total?.getDoubleValue(IntervalDataTypes.HYDRATION.volume)


            nutritionDataPayloads.add(nutritionData)
        }
        // All days are serialized together into one JSON array, so each call makes a single post.
        nutritionData = gson.toJson(nutritionDataPayloads)
        // A failed post is logged, and callback then receives false.
        try {
            HealthStoreManager.postData(nutritionData, "nutrition", uniqueId, devId)
        } catch (e: Exception){
            // A null exception message is logged as the text "null".
            Log.e("NutritionDataGetter", e.message.toString())
            callback(false)
            return
        }
        // Reached only when postData returned without throwing.
        callback(true)
    }

    companion object
}
