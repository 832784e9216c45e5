/*
 * Shows Bluetooth devices as a single-choice radio list, with the choice kept as a device address
 * in selectedAddress. Tapping a row records its address and redraws every row so only the match
 * stays checked. The diff callback treats devices with the same address as one item and compares
 * only their names.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.meldalio.bluecandy.api.BluetoothDevice
import evvolor.com.widgets.EvvolorTextView

@StabilityInferred(parameters = 0)
class DevicesAdapter : ListAdapter<BluetoothDevice, DevicesAdapter.Holder>(diffUtilBluetoothDevice) {

    inner  class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(meterOption: BluetoothDevice) {
            itemView.apply {
                findViewById<EvvolorTextView>(R.id.label).text = meterOption.name
                findViewById<RadioButton>(R.id.selectedImage).isChecked = meterOption.address == selectedAddress
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.meter_option_row_vh, parent, false)
        return Holder(view).apply {
            itemView.setOnClickListener {
                // Skips taps on a row that is being removed or not yet laid out, where getItem
                // would fail.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    selectedAddress = getItem(adapterPosition).address
                    // Rebinds all rows, because the selection is not part of the diff check and
                    // the row that was checked before must be unchecked.
                    notifyDataSetChanged()
                }
            }
        }
    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        getItem(position)?.let {
            holder.bind(it)
        }
    }

    /**
     * Setting this from outside does not refresh visible rows by itself; a null value leaves every
     * row unchecked.
     */
    var selectedAddress: String? = null
}

val diffUtilBluetoothDevice = object : DiffUtil.ItemCallback<BluetoothDevice>() {
    override fun areItemsTheSame(oldItem: BluetoothDevice, newItem: BluetoothDevice) = oldItem.address == newItem.address
    override fun areContentsTheSame(oldItem: BluetoothDevice, newItem: BluetoothDevice) = oldItem.name == newItem.name
}
