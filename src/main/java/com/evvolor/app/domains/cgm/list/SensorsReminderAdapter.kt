/*
 * Shows sensor reminders in a RecyclerView, one row per SensorReminderModel with icon, dictionary
 * title, optional description and an enable switch. Row taps and switch toggles go to the
 * SensorButtonsOnClickListener passed in, after being reported to analytics under sensorTag.
 * updateList replaces the whole list.
 */
package com.evvolor.app.domains.cgm.list

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initTogglePressed
import com.evvolor.app.domains.cgm.models.SensorReminderModel
import com.evvolor.app.domains.cgm.sensorTag
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView

class SensorsReminderAdapter(private val listener: SensorButtonsOnClickListener) :
    RecyclerView.Adapter<SensorsReminderAdapter.SensorsViewHolder>() {
    private var sensorsList: List<SensorReminderModel> = emptyList()

    override fun getItemCount(): Int = sensorsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SensorsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_domain_sensor,
            parent, false
        )
        return SensorsViewHolder(itemView, listener)
    }

    /**
     * Keeps the given list by reference and redraws every row.
     */
    fun updateList(lists: List<SensorReminderModel>) {
        sensorsList = lists
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SensorsViewHolder, position: Int) {
        holder.bind(sensorsList[position])
    }

    inner class SensorsViewHolder(
        private val view: View,
        private val listener: SensorButtonsOnClickListener
    ) : RecyclerView.ViewHolder(view) {
        /**
         * Runs for recycled rows too, so every listener is reattached here for the current
         * activity.
         */
        fun bind(activity: SensorReminderModel) {
            val switch = view.findViewById<SwitchCompat>(R.id.itemDomainSensor_switch)
            // Not clickable, so the switch changes state only through the touch listener below.
            switch.isClickable = false
            switch.isChecked = activity.enabled

            // Returning true consumes every touch, so the switch's own touch handling never runs.
            switch.setOnTouchListener { _, event ->
                if (event.isButtonPressed(R.id.itemDomainSensor_switch)) {
                    view.setOnClickListener {
                        listener.itemSelected(activity)
                    }
                }

                if (event.action == MotionEvent.ACTION_UP) {
                    // Only the view flips; activity.enabled is not changed here. For example,
                    // enabled false shows unchecked, and a tap shows checked and reports true.
                    switch.isChecked = !switch.isChecked

                    activity.type.key?.let {
                        UiComponentsBuilder().initTogglePressed(it, switch.isChecked)
                            .sendReport(tag = sensorTag)
                    }

                    listener.switchButtonClicked(activity)

                    // After one toggle the switch swallows all later touches until the row is
                    // bound again, which restores the listener above.
                    switch.setOnTouchListener { _, _ -> true }
                }

                true
            }


            //listener for the entire view press
            view.setOnClickListener {
                // The type key drives both the title and the report, with Dictionary.get supplying
                // the label.
                val key = activity.type.key
                AnalyticsUtils.reportButton(key, Dictionary.get(key), sensorTag)

                listener.itemSelected(activity)
            }

            view.findViewById<ImageView>(R.id.itemDomainSensor_icon)
                .setImageResource(activity.type.icon)

            view.findViewById<DictionaryTextView>(R.id.itemDomainSensor_title)
                .setTextKey(
                    activity.type.key
                )

            // Left untouched when description is null.
            activity.description?.let {
                view.findViewById<DictionaryTextView>(R.id.itemDomainSensor_description).setText(it)
            }
        }
    }
}
