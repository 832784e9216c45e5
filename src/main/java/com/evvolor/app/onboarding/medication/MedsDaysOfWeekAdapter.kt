/*
 * Shows weekday cells in a RecyclerView, each drawing its letter, its selected state and either a
 * normal or an error background. Callers check the selection through validate and
 * getSelectedDayID, then pass the result back through setValidate. Clicks only reach the onClick
 * callback, because the adapter never changes a day's selected flag itself.
 */
package com.evvolor.app.onboarding.medication

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.R.id
import com.evvolor.app.domains.medication.model.Weekday
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

/**
 * Adapter for Days of Week Selector View
 *
 * @property items [Weekday] - All items in the list
 * @property multipleSelection [Boolean] - Can multiple days be selected or only one
 */
@StabilityInferred(parameters = 0)
class MedsDaysOfWeekAdapter(

    private val items: List<Weekday>,
    private val multipleSelection: Boolean = false,
    val onClick: (Weekday) -> Unit,
) : RecyclerView.Adapter<MedsDaysOfWeekAdapter.DayOfWeekRow>() {

    /**
     * Starts true, so rows draw the normal selector background until setValidate(false) is called.
     */
    private var isValid = true

    inner class DayOfWeekRow(itemView: View) : BindableViewHolder<Weekday>(itemView) {
        override fun bind(data: Weekday, position: Int) {
            itemView.findViewById<DictionaryTextView>(id.dayOfWeekText).setTextKey(data.letterTextKey)
            // While the adapter is invalid, every row uses the error background, whether or not it
            // is selected.
            itemView.findViewById<DictionaryTextView>(id.dayOfWeekText)
                .setBackground(ContextCompat.getDrawable(itemView.context, if (isValid()) R.drawable.day_of_week_bg_selector else R.drawable.rect_error_bg))
            itemView.findViewById<DictionaryTextView>(id.dayOfWeekText).isSelected = data.selected
            itemView.setOnClickListener { onClick(data) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayOfWeekRow {
        return DayOfWeekRow(LayoutInflater.from(parent.context).inflate(R.layout.medication_day_of_week_vh, parent, false))
    }

    override fun onBindViewHolder(holder: DayOfWeekRow, position: Int) { holder.bind(items[position], position) }


    override fun getItemCount(): Int { return items.size }

    /**
     * Skips notifyDataSetChanged when the flag is unchanged, which avoids a full rebind.
     */
    fun setValidate(isValid: Boolean) {
        if (this.isValid != isValid) {
            this.isValid = isValid
            notifyDataSetChanged()
        }
    }

    fun isValid() = this.isValid

    /**
     * Single mode needs exactly one selected day, so two selected days gives false, while multiple
     * mode accepts them.
     */
    fun validate(): Boolean {
        return if (multipleSelection) {
            items.any { it.selected }
        } else items.filter { it.selected }.size == 1
    }

    /**
     * Returns the first selected day's id, or null when no day is selected.
     */
    fun getSelectedDayID() = items.firstOrNull { it.selected }?.dayID
}
