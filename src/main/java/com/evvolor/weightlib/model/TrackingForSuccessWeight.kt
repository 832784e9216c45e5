package com.evvolor.weightlib.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.evvolor.core.api.ErrorResponse

class TrackingForSuccessWeight() : ErrorResponse(), Parcelable {
    @SerializedName("weight_loss_goal")
    var weightLossGoal = 0f

    /**
     * Defaults to -1, unlike the other fields, which start at 0.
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
     * Only a single int is written. No field values go into the parcel.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<TrackingForSuccessWeight> {
        /**
         * Reads the one int written above to stay in step. It returns a new instance with default
         * field values.
         */
        override fun createFromParcel(parcel: Parcel): TrackingForSuccessWeight {
            parcel.readInt()
            return TrackingForSuccessWeight()
        }

        override fun newArray(size: Int): Array<TrackingForSuccessWeight?> {
            return arrayOfNulls(size)
        }
    }
}
