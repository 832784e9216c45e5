/*
 * Lists pickable manual activity types: the built-ins, then custom activities, then "other" last.
 * The fixed list is never changed; a mutable copy is what the rows show, and reloading splices the
 * current customs in before "other". Icons are picked by position, and a tap toggles selection
 * before calling back.
 */
package com.evvolor.app.domains.activity.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType
import com.evvolor.app.domains.activity.ActivityItemRow
import com.evvolor.app.domains.activity.AddedCustomActivities
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.coreui.BindableViewHolder

@StabilityInferred(parameters = 0)
class ManualActivityTypesAdapter(
    val isOnboarding: Boolean = false,
    val onClick: (ActivityItemRow, Int) -> Unit
) : RecyclerView.Adapter<ManualActivityTypesAdapter.ManualTypesHolder>() {

    /**
     * "Other" is last here, at index 11; the index arithmetic below depends on that.
     */
    val types = arrayListOf(
        ManualActivityType.yoga, ManualActivityType.cycling, ManualActivityType.swimming,
        ManualActivityType.walking, ManualActivityType.running, ManualActivityType.dancing,
        ManualActivityType.pilates, ManualActivityType.treadmill, ManualActivityType.stairs,
        ManualActivityType.gym, ManualActivityType.spinning, ManualActivityType.other
    ).map { ActivityItemRow(it) }

    /**
     * The displayed rows, starting as a copy of the built-ins.
     */
    private var allTypes = types.toMutableList()

    init {
        // Runs at construction so custom activities appear on first layout.
        loadAllTypes()
    }

    fun loadAllTypes() {
        val items = AddedCustomActivities.map(::ActivityItemRow)
        // Drop previously inserted custom activities, which sit between the built-in types and "other"
        if (allTypes.size != types.size) allTypes.removeAll(allTypes.subList(types.size - 1, allTypes.lastIndex))
        // Inserting before "other" keeps it last.
        allTypes.addAll(allTypes.indexOfFirst { it.manualActivityType == ManualActivityType.other }, items)
        // A full refresh is used because the insertion shifts "other" and every custom row.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(view: ViewGroup, viewType: Int): ManualTypesHolder {
        return ManualTypesHolder(
            LayoutInflater.from(view.context).inflate(R.layout.manual_item_type_view, view, false)
        )
    }

    override fun onBindViewHolder(holder: ManualTypesHolder, position: Int) {
        holder.bind(allTypes[position], position)
    }

    override fun getItemCount(): Int {
        return allTypes.size
    }

    inner class ManualTypesHolder(itemView: View) : BindableViewHolder<ActivityItemRow>(itemView) {
        override fun bind(activityItemRow: ActivityItemRow, position: Int) {
            // The selection highlight is drawn only during onboarding.
            itemView.findViewById<ConstraintLayout>(R.id.backgroundLayout).isSelected =
                if (isOnboarding) activityItemRow.selected else false
            itemView.findViewById<DictionaryTextView>(R.id.typeTv).isSelected =
                if (isOnboarding) activityItemRow.selected else false
            itemView.findViewById<DictionaryTextView>(R.id.typeTv).text = activityItemRow.text
            // With 15 rows, positions 11 to 13 get the custom icon and 14 is "other"; with no
            // customs, position 11 fails the first test and becomes "other".
            val image = if (position >= types.size - 1 && position < allTypes.size - 1) {
                R.drawable.ic_custom_activity
            } else if (position == allTypes.size - 1) {
                if (isOnboarding) R.drawable.ic_other_activity else R.drawable.ic_plus_circle_blue
            } else {
                activityItemRow.image
            }
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(image)
            itemView.setOnClickListener {
                // "Other" never toggles; no notify happens here, so any redraw is left to onClick.
                if (activityItemRow.manualActivityType != ManualActivityType.other) activityItemRow.selected = !activityItemRow.selected
                onClick(activityItemRow, position)
            }
        }
    }
}
