/*
 * Custom linear layout that inflates the sensor reminder layout and renders one UserSensorModel as
 * a status icon, a replacement date, a days-left label and a progress bar. setSensorReminderData
 * stores the model in the shared data field and then refreshes every child view from it. The
 * helpers take no arguments and read that field, so they must run after the assignment.
 */
package com.evvolor.app.domains.cgm.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.cgm.models.UserSensorModel
import com.evvolor.app.util.AppUtils.toDate
import com.evvolor.core.dictionary.DictionaryTextView
import java.text.SimpleDateFormat
import java.util.Locale

class EvvolorSensorReminder @JvmOverloads constructor(
    context: Context,
    attrSet: AttributeSet
) : LinearLayout(context, attrSet) {
    private val sensorContext: Context = context
    /**
     * Inflated with attachToRoot true. Property initializers run before the init block, so the
     * lookups there find these children.
     */
    private val reminderView: View =
        LayoutInflater.from(context).inflate(R.layout.evvolor_custom_view_sensor_reminder, this, true)
    private val sensorIcon: ImageView
    private val nameTextView: DictionaryTextView
    private val replacementDateTextView: DictionaryTextView
    private val daysLeftTextView: DictionaryTextView
    private val progressBar: ProgressBar

    private var data: UserSensorModel? = null

    init {
        sensorIcon = reminderView.findViewById(R.id.evvolorSensorReminder_sensor_icon)
        nameTextView = reminderView.findViewById(R.id.evvolorSensorReminder_name)
        replacementDateTextView = reminderView.findViewById(R.id.evvolorSensorReminder_replacement_date)
        daysLeftTextView = reminderView.findViewById(R.id.evvolorSensorReminder_days_left)
        progressBar = reminderView.findViewById(R.id.evvolorSensorReminder_pb)
    }

    fun setSensorReminderData(sensorData: UserSensorModel?) {
        data = sensorData

        setReplacementDate()
        updateDaysLeftViews()
    }

    private fun setReplacementDate() {
        val dateString = data?.endDate ?: ""
        val dateStr: String = formatDate(dateString)

        replacementDateTextView.setTextKey("Sensor_replacement_date", dateStr)
    }

    /**
     * Shows the date as a short month and day in the device locale. If parsing or formatting
     * throws, the input string is shown unchanged.
     */
    private fun formatDate(dateString: String): String {
        var formattedDate = dateString
        try {
            formattedDate = SimpleDateFormat("MMM d", Locale.getDefault()).format(
                dateString.toDate()
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return formattedDate
    }

    private fun updateDaysLeftViews() {
        updateIconReminderStatus()
        updateTitleDaysLeft()
        updateProgressBarDaysLeft()
    }

    private fun updateIconReminderStatus() {
        // With no status there is no drawable id, so the icon is cleared with null.
        val iconId = data?.sensorStatus?.drawableId
        val icon = iconId?.let { ContextCompat.getDrawable(sensorContext, it) }
        sensorIcon.setImageDrawable(icon)
    }

    private fun updateTitleDaysLeft() {
        val format = data?.sensorStatus?.stringFormat ?: ""
        val daysLeft = data?.daysLeft
        val color = data?.sensorStatus?.colorId ?: R.color.transparent
        daysLeftTextView.setTextColor(ContextCompat.getColor(daysLeftTextView.context, color))
        daysLeftTextView.setTextKey(format, daysLeft.toString())
    }

    private fun updateProgressBarDaysLeft() {
        val progress = calculateDonePercentage()
        val color = data?.sensorStatus?.colorId ?: R.color.transparent
        val progressColor = ContextCompat.getColor(sensorContext, color)

        // Negative progress hides the bar. Zero, which comes from a missing days value, keeps the
        // bar visible but empty.
        progressBar.visibility = if (progress < 0) View.GONE else View.VISIBLE
        progressBar.progress = progress.toInt()
        progressBar.progressTintList = ColorStateList.valueOf(progressColor)
    }

    /**
     * Maps days left onto a 14-day span: 7 gives 7 / 14 * 100 = 50.0 and 14 gives 100.0. A missing
     * model or days value gives 0.0. Zero, negatives and values above 14 give -1.0, which hides
     * the bar.
     */
    private fun calculateDonePercentage(): Double {
        val daysLeft = data?.daysLeft ?: return 0.0
        if (daysLeft !in 1..14) return -1.0
        return daysLeft.toDouble() / 14 * 100
    }
}
