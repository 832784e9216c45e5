/*
 * Shows a fixed list of BGM measurements in a RecyclerView, with one summary row per entry.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder passes the measurement at the
 * same position to BgmItemRow.bind. That method fills in the time, value, moment, unit label and a
 * range-coloured background. The list is supplied at construction and never changed here, so
 * positions always match it.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.domains.bgm.model.getInRange
import com.evvolor.app.domains.bgm.model.text
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.roundString
import com.evvolor.core.utils.Utils
import com.evvolor.coreui.BindableViewHolder

@StabilityInferred(parameters = 0)
class SimpleBgmAddItemsAdapter(private val measurements: List<BgmMeasurement>) :
    RecyclerView.Adapter<SimpleBgmAddItemsAdapter.BgmItemRow>() {
    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches row views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BgmItemRow =
        BgmItemRow(
            LayoutInflater.from(parent.context)
                .inflate(com.abbott.adc.freestyle.mfs.us.R.layout.bgm_summary_row, parent, false)
        )

    /**
     * Indexing by position is valid because getItemCount reports the size of this same list.
     */
    override fun onBindViewHolder(holder: BgmItemRow, position: Int) {
        holder.bind(measurements[position], position)
    }

    override fun getItemCount(): Int = measurements.size

    /**
     * View holder for a single BGM measurement row.
     */

    inner class BgmItemRow(itemView: View) : BindableViewHolder<BgmMeasurement>(itemView) {
        /**
         * Views are looked up on every bind and all five fields are overwritten, so a recycled row
         * keeps nothing from its previous item.
         */
        override fun bind(measurement: BgmMeasurement, index: Int) {
            // The server time string is parsed to a date first, then formatted with
            // Utils.timeFormat.
            itemView.findViewById<DictionaryTextView>(R.id.bgmTime).text =
                Utils.timeFormat(Utils.convertServerStringToDate(measurement.measureTime, true))

            // The stored value is converted to the selected unit, then rounded to 0 decimals for
            // mg/dL users and 1 decimal otherwise.
            itemView.findViewById<DictionaryTextView>(R.id.bgmMeasurement).text = (
                BgmHelpers.convertBgmToSelectedMeasure(measurement.bgmMeasure.toFloat())
                    ).roundString(if (BgmHelpers.isMGDLUser()) 0 else 1)
            itemView.findViewById<DictionaryTextView>(R.id.bgmMoment).text =
                MeasureType.getByValue(measurement.measureType).text
            // The unit label comes from BgmHelpers, so it matches the conversion applied to the
            // number above.
            itemView.findViewById<DictionaryTextView>(R.id.bgmMeasurementUnit).text =
                BgmHelpers.getBgmLabel()
            // getInRange().color is a colour resource id that is resolved to a ColorStateList and
            // applied as a background tint.
            itemView.findViewById<ConstraintLayout>(R.id.bgmMeasurementBG).backgroundTintList =
                itemView.context.getColorStateList(measurement.getInRange().color)
        }
    }
}
