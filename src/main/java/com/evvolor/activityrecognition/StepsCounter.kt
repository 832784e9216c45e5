/*
 * Counts steps for the current activity segment by combining hardware step-counter events with
 * time-based estimates. Each sensor event works out how many steps were taken since the previous
 * cumulative reading. During a specific activity it adds them to the segment total; during a
 * general activity it holds them as pending and notifies the listener. Callers call updateSteps at
 * intervals, which fills gaps without sensor events with an estimate from the user's height and
 * speed. They call setLastSegment when the segment changes, which closes out the old segment and
 * resets the counters. Listening starts on construction and lasts until unregister is called.
 */
package com.evvolor.activityrecognition

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.evvolor.activityrecognition.entities.DayActivityEntity.SessionEntity.SegmentEntity
import com.evvolor.activityrecognition.utils.UserActivityManager
import com.evvolor.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class StepsCounter(context: Context, private val mOnPendingStepsListener: OnPendingStepsListener?) : SensorEventListener {

    private var mLastActivityIsGeneral: Boolean = true

    private val mUserPref: UserPref = UserActivityManager.userPreferences
    private var mLastStepCount = 0f
    private val mSensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val mHasStepCounter: Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
    private var mStepCounter: Sensor? = null
    
    /**
     * Set when a sensor event has counted steps since the last updateSteps call, so that call
     * skips the time-based estimate for the same interval.
     */
    private var mCountByStepDetector: Boolean = false
    /**
     * Time of the last sensor event that added steps; it is zeroed once an estimate covers the
     * time after it.
     */
    private var mLastUpdateFromStepCounter:Long = 0
    /**
     * Start of the gap that updateSteps measures. A value of 0 means there is no start, so the
     * next gap counts as zero seconds.
     */
    private var mLastUpdateRequetMillis:Long = 0

    var isThereAtLeastOneStepFromPedometerDuringSegment : Boolean = false
        private set

    /**
     * Returns whether the device has the step counter feature.
     */
    fun hasStepDetector(): Boolean = mHasStepCounter

    private var mPendingSteps = 0f
    private var mTotalSteps = 0f
    /**
     * Snapshot of mTotalSteps taken by diffSteps, so that a read reports only the growth since the
     * previous read.
     */
    private var mLastTotalSteps = 0f

    init {
        if (mHasStepCounter) {
            mStepCounter = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        }
        register()
    }

    /**
     * Sets the total and the snapshot together, so the next diffSteps read returns only the
     * pending steps until more are counted.
     */
    fun setTotalSteps(totalSteps: Int) {
        mTotalSteps = totalSteps.toFloat()
        mLastTotalSteps = mTotalSteps
    }

    private fun register() {
        if (mHasStepCounter) {
            // Without the step counter feature nothing is registered, and steps come only from the
            // estimates in update.
            mSensorManager.registerListener(this, mStepCounter, SensorManager.SENSOR_DELAY_FASTEST)
        }
    }

    fun unregister() {
        if (mHasStepCounter) {
            mSensorManager.unregisterListener(this, mStepCounter)
        }
    }

    /**
     * The sensor reports a cumulative count, so the offset is the difference from the previous
     * reading. The first event has no earlier reading and counts as one step: readings 5000 then
     * 5003 give offsets 1 and 3. Events that arrive with no segment still move the reference
     * reading and are logged, but add no steps.
     */
    override fun onSensorChanged(event: SensorEvent) {

        // Get count of new steps.
        val mStepOffset = if (mLastStepCount == 0f) 1f else event.values[0] - mLastStepCount
        val jSensor = JSONObject()
        try {
            jSensor.put("type", "steps")
            jSensor.put("step_offset", mStepOffset)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Replace cumulative count with most recent.
        mLastStepCount = event.values[0]

        // Steps are only counted while there is a current segment.
        if (mLastSegment != null) {

            if (!mLastActivityIsGeneral) {
                // During a specific activity, add the new and pending steps to the segment.
                isThereAtLeastOneStepFromPedometerDuringSegment = true
                // Pending steps held during a general activity are folded in here, so they end up
                // in the segment that follows.
                mTotalSteps = mTotalSteps + mStepOffset + mPendingSteps
                val dSteps = mTotalSteps
                mPendingSteps = 0f
                mLastSegment?.steps = dSteps.toInt()
                val currentMillis  = System.currentTimeMillis()
                mLastUpdateRequetMillis = currentMillis
                mLastUpdateFromStepCounter = currentMillis
                // Tells the next updateSteps call that the sensor has already counted this
                // interval.
                mCountByStepDetector = true
                
                try {
                    jSensor.put("total_steps", mTotalSteps)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }else {
                // During a general activity, save these steps for later.
                mPendingSteps += mStepOffset
                try {
                    jSensor.put("pending_steps", mPendingSteps)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Make sure the UI is informed of these steps, but don't label them yet.
                mOnPendingStepsListener?.onPendingStep()
            }
        }
        // The JSON object is built only for this debug log.
        Logger.d(TAG, "#JSON: $jSensor")
    }

    private var mLastSegment: SegmentEntity? = null

    /**
     * A requestMilis of 0 closes out the previous segment. If a sensor event came after the last
     * estimate, it estimates the seconds from that event to the segment's end; for example, an end
     * 10,000 ms later gives dTime 10. A nonzero requestMilis keeps the pending steps and the
     * general flag, and becomes the start time for the next updateSteps gap.
     */
    fun setLastSegment(segment: SegmentEntity?, requestMilis: Long) {

        mCountByStepDetector = false
        if(requestMilis == 0L) {
            if(mLastSegment != null && mLastUpdateFromStepCounter > 0) {
                val dTime = ((mLastSegment!!.endTimeInMillis - mLastUpdateFromStepCounter)).toInt() / 1000

                Logger.d(TAG, "setLastSegment() dTime: $dTime, endTimeInMillis: ${mLastSegment!!.endTimeInMillis}, mLastUpdateFromStepCounter: $mLastUpdateFromStepCounter")

                update(dTime)
            }
        }

        
        mLastSegment = segment
        mLastUpdateRequetMillis = requestMilis
        isThereAtLeastOneStepFromPedometerDuringSegment = false
        mTotalSteps = 0f
        mLastTotalSteps = 0f
        if(requestMilis == 0L) {
            mLastActivityIsGeneral = true
            mPendingSteps = 0f
        }
    }

    /**
     * Estimates steps for the seconds since the previous call, for example calls at 1,000,000 and
     * 1,030,000 ms give dTime 30. This happens only when a segment exists and no sensor event
     * counted steps in between. isGeneral is recorded afterwards, so it decides how the following
     * sensor events are counted, not this interval.
     */
    fun updateSteps(currentTimeMillis: Long, isGeneral: Boolean) {
        val mLastRequestMillis = mLastUpdateRequetMillis  
        val dTime = if (mLastUpdateRequetMillis == 0L) 0 else ((currentTimeMillis - mLastUpdateRequetMillis) / 1000).toInt()

        Logger.d(TAG, "updateSteps() dTime: $dTime, currentTimeMillis: $currentTimeMillis, mLastUpdateRequestMillis: $mLastRequestMillis")
        mLastUpdateRequetMillis = currentTimeMillis 
        if(mLastSegment!= null && !mCountByStepDetector) {
            update(dTime)
        } 

        mLastActivityIsGeneral = isGeneral
        mCountByStepDetector = false
    }

    /**
     * Adds the estimate to the running total and writes the total into the segment. Clearing the
     * sensor timestamp stops setLastSegment from estimating the same time again.
     */
    private fun update(dTime: Int) {
        val dSteps = getAverageSteps(mUserPref, mLastSegment?.activity_type ?: 0, dTime)
        mTotalSteps += dSteps
        Logger.d(TAG, "updateSteps() dSteps: $dSteps, mTotalSteps: $mTotalSteps")


        mLastSegment?.steps = mTotalSteps.toInt()
        mLastUpdateFromStepCounter = 0
    }

    fun getLastSegment(): SegmentEntity? {
        return mLastSegment
    }

    interface OnPendingStepsListener {
        fun onPendingStep()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * Reading this has a side effect: it returns pending plus total minus the snapshot, then moves
     * the snapshot to the total. For example, total 100, pending 5 and snapshot 80 give 25 and a
     * new snapshot of 100. Pending steps stay outside the snapshot, so each read includes them
     * again until a sensor event folds them into the total.
     */
    val diffSteps: Float
        get() {
            val dSteps = mPendingSteps + mTotalSteps
            val offSetSteps = dSteps - mLastTotalSteps
            mLastTotalSteps = mTotalSteps
            return offSetSteps
        }

    companion object {
        private val TAG = StepsCounter::class.java.simpleName

        /**
         * Divides the distance covered in dt seconds by a height-based step length. For example,
         * speed 139.3, height 170 and dt 10 give 139.3*100*10/(170*41.3), about 19.8 steps.
         */
        fun getAverageSteps(userPref: UserPref, activity_type: Int, dt: Int): Float {
            val userSpeed: Float = userPref.getUserSpeed(activity_type)
            val mStepLength = userPref.height * 41.3f
            return userSpeed * 100 * dt / mStepLength
        }
    }
}
