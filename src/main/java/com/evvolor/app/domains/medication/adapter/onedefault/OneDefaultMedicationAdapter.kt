/*
 * Shows a list of medication entries as rows built from the med_item layout, filling each row with
 * the item's name, form, dosage, icon and formatted time. Three callbacks passed in at
 * construction receive the bound item when the row's edit, take or skip controls are tapped. The
 * edit icon and the update button both call the edit callback. The item's status decides whether a
 * status label or the action buttons are visible. setList swaps the whole backing list and redraws
 * every row.
 */
package com.evvolor.app.domains.medication.adapter.onedefault

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.medication.model.MedicationItem
import com.evvolor.app.util.AppUtils
import com.evvolor.core.utils.Utils
import com.evvolor.coreui.BindableViewHolder
import com.evvolor.logger.Logger
import com.evvolor.medication.models.MedicationMeasurement
import kotlinx.android.synthetic.main.med_item.view.*

@SuppressLint("NotifyDataSetChanged")
class OneDefaultMedicationAdapter(
    val editListener: (data: MedicationItem) -> Unit,
    val takeListener: (data: MedicationItem) -> Unit,
    val skipListener: (data: MedicationItem) -> Unit,
    private var itemList: MutableList<MedicationItem> = mutableListOf()
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Used only when a row's status matches none of the handled values.
    private val TAG = "MedicationDomainAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.med_item, parent, false)
        // Every row gets this holder type and viewType is ignored, which is what makes the cast in
        // onBindViewHolder hold.
        return MedicationItemVH(v)
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        (vh as MedicationItemVH).bind(itemList[position], position)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class MedicationItemVH(itemView: View) :
        BindableViewHolder<MedicationItem>(itemView) {
        override fun bind(data: MedicationItem, position: Int) {
            itemView.apply {
                medNameTV.text = data.name
                typeTV.text = data.formText()
                amountTV.text = data.dosageText
                // When icon is null the image is cleared, so a recycled row does not keep the icon
                // it showed before.
                data.icon?.let { icon ->
                    icMed.setImageResource(icon.toInt())
                } ?: icMed.setImageDrawable(null)

                val time = Utils.parseTime(data.timeUi)
                timeTV.text = Utils.timeFormat(time)

                // Listeners are set again on every bind, so a recycled row passes its currently
                // bound item to the callbacks, not the item it showed before.
                editMedIc.setOnClickListener {
                    editListener.invoke(data)
                }
                updateBtn.setOnClickListener {
                    editListener.invoke(data)
                }
                // takeBtn is reached through a safe call, so when it is null the row gets no take
                // action and binding still goes on.
                takeBtn?.setOnClickListener { takeListener.invoke(data) }

                skipBtn.setOnClickListener { skipListener.invoke(data) }

                // Every handled status sets both the label and the buttons. Otherwise a recycled
                // row that last showed Taken would keep its label and hidden buttons.
                when (data.status) {
                    MedicationMeasurement.Status.Taken -> {
                        AppUtils.show(takingTV)
                        AppUtils.hide(buttonsAction)
                        takingTV.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.secondary_4_4
                            )
                        )
                        takingTV.background =
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.textview_round_bg_green
                            )
                        takingTV.setTextKey("Taken_label")
                    }
                    MedicationMeasurement.Status.Skipped -> {
                        AppUtils.show(takingTV)
                        AppUtils.hide(buttonsAction)
                        takingTV.setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.grey_4
                            )
                        )
                        takingTV.background =
                            ContextCompat.getDrawable(
                                context,
                                R.drawable.textview_round_bg_grey_2
                            )
                        takingTV.setTextKey("Skippend_label")
                    }
                    // The label is made invisible here, where the other branches use show or hide.
                    MedicationMeasurement.Status.Undefined, MedicationMeasurement.Status.Removed -> {
                        AppUtils.invisible(takingTV)
                        AppUtils.show(buttonsAction)
                    }
                    else -> {
                        // For any other status the label, its styling and the buttons are left as
                        // the recycled row last had them.
                        Logger.e(
                            TAG,
                            "Error, please check the code"
                        )
                    }
                }
            }
        }
    }

    fun setList(list: MutableList<MedicationItem>) {
        // The caller's list is kept as given, not copied, so later changes to it show up only on
        // the next bind.
        itemList = list
        // Rebinds all rows at once. The class-level SuppressLint covers this call.
        notifyDataSetChanged()
    }
}
