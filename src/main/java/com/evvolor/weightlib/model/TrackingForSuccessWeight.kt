/*
 * Turns the two newest stored weight measurements into a progress summary toward a weight loss
 * goal. The top-level trackingForSuccessWeight property maps the DAO's LiveData and mixes those
 * rows with the profile's initial and current weight and the saved goal. It fills a
 * TrackingForSuccessWeight with rounded values in the selected unit. The class carries those
 * figures under JSON names and implements Parcelable.
 */
package com.evvolor.weightlib.model

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.google.gson.annotations.SerializedName
import com.evvolor.core.UserEvvolor
import com.evvolor.core.api.ErrorResponse
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.roundTo
import com.evvolor.weightlib.WeightGoalManager
import com.evvolor.weightlib.WeightHelper
import com.evvolor.weightlib.convertWeightToSelectedMetric
import com.evvolor.weightlib.db.WeightDatabase
import java.text.ParseException
import java.util.Date

/**
 * Each read builds a new mapped LiveData, which emits null while no measurement is stored.
 */
val trackingForSuccessWeight: LiveData<TrackingForSuccessWeight?>
    get() {
    val userEvvolor = UserEvvolor.getInstance()
    return Transformations.map(WeightDatabase.getInstance().weightHistory().getLast(2)) { lastAddedWeights ->
        var trackingSuccessWeight: TrackingForSuccessWeight? = null
        val initialWeight = userEvvolor.getInitialWeight()
        lastAddedWeights.firstOrNull()?.let { newWeightMeasure ->
            val weightUser = userEvvolor.getWeightUser()
            val heightUser = userEvvolor.getHeightUser()
            // Without a stored goal, aim for the default percentage below the initial weight
            val defaultGoal = WeightGoalManager.getCurrentGoal()?.weightGoal
                ?: roundTo(initialWeight) * (1f - WeightHelper.WEIGHT_PERCENTAGE_TO_LOSS)
            val currentGoal = roundTo(defaultGoal)

            // A goal below the minimum BMI is replaced by the weight matching that BMI
            val goal = currentGoal.let {
                if (WeightHelper.calcBmi(it, heightUser) < WeightHelper.MINIMUM_BMI_FOR_WEIGHT_GOAL) {
                    WeightHelper.roundToPrecision(WeightHelper.calcWeightFromBmi(heightUser))
                } else {
                    it
                }
            }

            // Example in the selected unit: initial 80, goal 72 and current 76 give reach 8, left
            // 4 and variation -4, so weightLoss is 4, weightGain stays -1 and progress is 8. With
            // current 82 instead, left is 10, weightGain is 2 and progress is 10.
            trackingSuccessWeight = TrackingForSuccessWeight().apply {
                // The current weight comes from the user profile, not from the newest row, which
                // feeds only the change and the date below.
                lastWeightUpdate = roundTo(weightUser.convertWeightToSelectedMetric())
                this.initialWeight = roundTo(initialWeight.convertWeightToSelectedMetric())
                weightLossGoal = roundTo(goal.convertWeightToSelectedMetric())
                reachWeightLossGoal = roundTo((this.initialWeight - this.weightLossGoal))
                leftToReachWeightLossGoal = roundTo((this.lastWeightUpdate - this.weightLossGoal))

                // The list is newest first, so this is newest minus the one before; with a single
                // row it subtracts itself and gives 0.
                lastWeightLossOrGain = with(newWeightMeasure) {
                    WeightHelper.roundToPrecision((weight - (lastAddedWeights.lastOrNull()?.weight ?: newWeightMeasure.weight)).convertWeightToSelectedMetric())
                }

                // Holds the result of Utils.compareTwoDates between the measurement date and now,
                // as an Int; an unparsable date gives 0.
                lastWeightUpdateDate = try {
                    val startDay = Utils.longDateFormatterServer.parse(newWeightMeasure.measureDate)
                    Utils.compareTwoDates(startDay, Date()).toInt()
                } catch (e: ParseException) {
                    e.printStackTrace()
                    0
                }
                val weightVariation = roundTo(this.lastWeightUpdate - this.initialWeight)
                if (weightVariation != 0f) {
                    if (weightVariation < 0f) {
                        weightLoss = -1 * weightVariation
                    } else {
                        weightGain = weightVariation
                    }
                }
                // Only a gain is added on top of the goal distance, so a loss leaves the bar at
                // reachWeightLossGoal.
                progressBarReachWeightLoss =
                    roundTo((reachWeightLossGoal + weightVariation.coerceAtLeast(0f)))
            }
        }
        trackingSuccessWeight
    }
}

/**
 * Fields keep their defaults unless the mapping above sets them. When weight is unchanged,
 * weightGain stays -1 and weightLoss stays 0.
 */
class TrackingForSuccessWeight() : ErrorResponse(), Parcelable {
    @SerializedName("weight_loss_goal")
    var weightLossGoal = 0f

    /**
     * -1 means no gain, because the mapping sets this only when the weight rose.
     */
    @SerializedName("weight_gain")
    var weightGain = -1f

    @SerializedName("initial_weight")
    var initialWeight = 0f

    @SerializedName("last_weight_update")
    var lastWeightUpdate = 0f

    @SerializedName("last_weight_update_date")
    var lastWeightUpdateDate = 0

    @SerializedName("weight_loss")
    var weightLoss = 0f

    @SerializedName("reach_weight_loss_goal")
    var reachWeightLossGoal = 0f

    @SerializedName("last_weight_loss_or_gain")
    var lastWeightLossOrGain = 0f

    @SerializedName("left_to_reach_weight_loss_goal")
    var leftToReachWeightLossGoal = 0f

    @SerializedName("progress_bar_reach_weight_loss")
    var progressBarReachWeightLoss = 0f


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only one int goes into the parcel. createFromParcel reads it back and returns a fresh
     * default instance, so the two methods must stay in step, and the figures do not cross the
     * parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<TrackingForSuccessWeight> {
        override fun createFromParcel(parcel: Parcel): TrackingForSuccessWeight {
            parcel.readInt()
            return TrackingForSuccessWeight()
        }

        override fun newArray(size: Int): Array<TrackingForSuccessWeight?> {
            return arrayOfNulls(size)
        }
    }
}
