/*
 * Shows a list that mixes header rows with blood glucose measurement rows, and reports a tapped
 * measurement through onItemClick. Each item's itemType ordinal serves as its view type, and
 * onCreateViewHolder turns that number back into the enum to pick the layout and holder. Binding
 * assumes items of type Item are BgmItemAdpaterRow and items of type Header are BgmHeader.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.domains.bgm.model.getInRange
import com.evvolor.app.domains.bgm.model.text
import com.evvolor.app.util.AppUtils
import com.evvolor.bgm.BgmHelpers
import com.evvolor.bgm.models.BgmMeasurement
import com.evvolor.bgm.models.MeasureType
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.roundString
import com.evvolor.coreui.BindableViewHolder

import kotlinx.android.synthetic.main.bgm_summary_row.view.*
import kotlinx.android.synthetic.main.notification_item_header.view.*

class BgmSyncAddItemsAdapter(
  private val measurements: List<BgmAdapterItem>,
  val onItemClick: (BgmMeasurement) -> Unit
) :
  RecyclerView.Adapter<BindableViewHolder<in BgmAdapterItem>>() {

  // The enum ordinal goes out here and is turned back into the enum with values() in
  // onCreateViewHolder, so both sides depend on the same enum order.
  override fun getItemViewType(position: Int): Int {
    val item = measurements[position]
    return item.itemType.ordinal
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): BindableViewHolder<BgmAdapterItem> {
    // For example, an item of type Header gives Header's ordinal here, which is then looked up
    // again to inflate the header layout.
    return when (BgmAdapterItem.ItemType.values()[viewType]) {
      BgmAdapterItem.ItemType.Item -> {
        val view =
          LayoutInflater.from(parent.context).inflate(R.layout.bgm_summary_row, parent, false)
        BgmItemRow(view)
      }
      BgmAdapterItem.ItemType.Header -> {
        val view =
          LayoutInflater.from(parent.context).inflate(R.layout.notification_item_header, parent, false)
        BgmHeaderRow(view)
      }
    }
  }

  override fun getItemCount(): Int {
    return measurements.size
  }

  override fun onBindViewHolder(holder: BindableViewHolder<in BgmAdapterItem>, position: Int) {
    // The holder accepts any BgmAdapterItem, so each row class casts the item to the type it
    // expects.
    holder.bind(measurements[position], position)
  }


    inner class BgmItemRow(view: View) : BindableViewHolder<BgmAdapterItem>(view) {
      override fun bind(measurement: BgmAdapterItem, position: Int) {
        // Throws ClassCastException if an item marked as Item is not a BgmItemAdpaterRow.
        val bgmMeasurement = (measurement as BgmItemAdpaterRow).bgmMeasurement
        itemView.bgmTime.text =
          Utils.timeFormat(Utils.convertServerStringToDate(bgmMeasurement.measureTime, true))
        // mg/dL values are shown without decimals, other units with one
        itemView.bgmMeasurement.text =
          roundString(BgmHelpers.convertBgmToSelectedMeasure(bgmMeasurement.bgmMeasure.toFloat()),
            if (BgmHelpers.isMGDLUser()) 0 else 1
          )
        itemView.bgmMoment.text = MeasureType.getByValue(bgmMeasurement.measureType).text
        itemView.bgmMeasurementUnit.text = BgmHelpers.getBgmLabel()
        // The action item is shown on every bind.
        AppUtils.show(itemView.actionItem)
        // The tint comes from the colour resource of the range that getInRange picks for this
        // measurement.
        itemView.bgmMeasurementBG.backgroundTintList = itemView.context.getColorStateList(
          bgmMeasurement.getInRange().color
        )
        // The listener is replaced on every bind, so a recycled row reports the measurement it
        // shows now.
        itemView.setOnClickListener{
          onItemClick(bgmMeasurement)
        }

      }
    }

    inner class BgmHeaderRow(view: View) : BindableViewHolder<BgmAdapterItem>(view) {
      override fun bind(data: BgmAdapterItem, position: Int) {
        // Throws ClassCastException if a Header item is not a BgmHeader.
        itemView.nfiHeader.text = (data as BgmHeader).header
      }
    }

  }
