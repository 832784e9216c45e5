/*
 * Gson shape for extra user data: a login and a plan program version, each defaulting to an empty
 * ProgramVersion, plus optional lists of week plans and week items.
 */
package com.evvolor.activityrecognition.dailyActivity.model

import com.google.gson.annotations.SerializedName

class UserExtraData {
    @SerializedName("programVersion")
    private val mLoginProgramVersion: ProgramVersion = ProgramVersion()
    @SerializedName("programVersion_fromPlan")
    private val mProgramVersion: ProgramVersion = ProgramVersion()
    @SerializedName("weeksPlan")
    val weeksPlan: List<WeekPlan>? = null
    @SerializedName("weekItems")
    private val weekItems: List<WeekItem>? = null
}
