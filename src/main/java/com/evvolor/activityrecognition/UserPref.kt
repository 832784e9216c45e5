/*
 * Holds a user's height, age and gender and turns an activity type into a speed for step
 * estimates. The speed is read from fixed tables by gender and by age rounded to the nearest ten.
 * It is Parcelable: the fields are written as three ints in the order height, age, gender value,
 * with 0 standing for no gender. They are read back in the same order through CREATOR.
 */
package com.evvolor.activityrecognition

import android.os.Parcel
import android.os.Parcelable
import com.evvolor.activityrecognition.activityDetection.ActivityType

class UserPref : Parcelable {

    enum class Gender(val value: Int) {
        MALE(1),
        FEMALE(2);

        companion object {

            /**
             * Unknown values fall back to MALE rather than failing.
             */
            fun fromValue(value: Int): Gender {
                for (e in values()) {
                    if (e.value == value) {
                        return e
                    }
                }
                return MALE
            }
        }
    }

    private var userHeight: Int = 0
    private var age: Int = 0
    private var gender: Gender? = null

    /**
     * Used only by CREATOR to rebuild an instance from a parcel.
     */
    protected constructor(p: Parcel) {
        readFromParcel(p)
    }

    fun getUserSpeed(activityType: Int): Float {
        // CYCLE uses the running table. Any other type yields 0, which makes the StepsCounter
        // estimate zero steps.
        return when(ActivityType.parse(activityType)) {
            ActivityType.WALK -> getWalkingSpeed(age, gender)
            ActivityType.RUN -> getRunningSpeed(age, gender)
            ActivityType.CYCLE -> getRunningSpeed(age, gender)
            else -> 0f
        }
    }


    constructor(userHeight: Int, age: Int, gender: Gender?) {
        this.userHeight = userHeight
        this.age = age
        this.gender = gender
    }

    fun readFromParcel(parcel: Parcel) {
        userHeight = parcel.readInt()
        age = parcel.readInt()
        // Only 0 maps back to null; any other unknown value becomes MALE through fromValue.
        gender = parcel.readInt().let { if (it == 0) null else Gender.fromValue(it) }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(userHeight)
        dest.writeInt(age)
        dest.writeInt(gender?.value ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    val height: Float
        get() = userHeight.toFloat()

    companion object {

        // Android looks up this static field by name when unparcelling, which is why it carries
        // @JvmField.
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserPref> {
            override fun createFromParcel(parcel: Parcel): UserPref {
                return UserPref(parcel)
            }

            override fun newArray(size: Int): Array<UserPref?> {
                return arrayOfNulls(size)
            }
        }

        private fun getWalkingSpeed(age: Int, gender: Gender?): Float {
            // Rounds to the nearest ten with halves going up: age 34 gives 30, 35 gives 40, and 14
            // gives 10, which has no table entry.
            val ageRoundTo10 = Math.round(age / 10f) * 10
            when (gender) {
                Gender.MALE -> when (ageRoundTo10) {
                    20 -> return 139.3f
                    30 -> return 145.8f
                    40 -> return 146.2f
                    50 -> return 139.3f
                    60 -> return 135.9f
                    70 -> return 133.0f
                }
                Gender.FEMALE -> when (ageRoundTo10) {
                    20 -> return 140.7f
                    30 -> return 141.5f
                    40 -> return 139.1f
                    50 -> return 139.5f
                    60 -> return 129.6f
                    70 -> return 127.2f
                }
                else -> {}
            }
            // Reached for a null gender or a rounded age outside 20 to 70, which covers ages under
            // 15 or 75 and over.
            return 138.8f
        }

        private fun getRunningSpeed(age: Int, gender: Gender?): Float {
            val ageRoundTo10 = Math.round(age / 10f) * 10
            when (gender) {
                Gender.MALE -> when (ageRoundTo10) {
                    20 -> return 253.3f
                    30 -> return 245.6f
                    40 -> return 246.2f
                    50 -> return 206.9f
                    60 -> return 193.3f
                    70 -> return 207.9f
                }
                Gender.FEMALE -> when (ageRoundTo10) {
                    20 -> return 246.7f
                    30 -> return 234.2f
                    40 -> return 212.3f
                    50 -> return 201.0f
                    60 -> return 177.4f
                    70 -> return 174.9f
                }
                else -> {}
            }
            // Same fallback rule as the walking table: a null gender or an age that rounds outside
            // 20 to 70.
            return 230f
        }
    }
}
