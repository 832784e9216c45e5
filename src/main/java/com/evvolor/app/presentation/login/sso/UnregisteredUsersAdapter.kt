/*
 * Shows a list of rows with title, subtitle and image, and lets the user select one row.
 * onBindViewHolder passes each UnregisteredData and its index to the ViewHolder. The ViewHolder
 * fills the row and sets up its click handling. Selection lives in the mutable isSelected field of
 * the items in dataList, which the adapter shares with its caller.
 */
package com.evvolor.app.presentation.login.sso

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.app.R as EvvolorR

/**
 * Items are read by index and changed in place on click, so the list should keep its size while
 * the adapter shows it.
 */
class UnregisteredUsersAdapter(
    val dataList: List<UnregisteredData>,
    val onClick: (Int) -> Unit
) : RecyclerView.Adapter<UnregisteredUsersAdapter.ViewHolder>() {

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val itemView = LayoutInflater.from(parent.context)
			.inflate(
				R.layout.unregistered_user_item,
				parent,
				false)
		return ViewHolder(itemView)
	}

	override fun getItemCount(): Int {
		return dataList.size
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val data = dataList[position]
		holder.bind(data, position)
	}

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		fun bind(data: UnregisteredData, position: Int) {
			itemView.findViewById<DictionaryTextView>(EvvolorR.id.title)
				.setTextKey(data.title)
			itemView.findViewById<DictionaryTextView>(EvvolorR.id.subTitle)
				.setTextKey(data.subTitle)
			itemView.findViewById<ImageView>(EvvolorR.id.image)
				.setImageResource(data.imageRes)
			// Each bind sets the selected state again from the data, so a recycled row never keeps
			// the selection of an item it showed before.
			itemView.findViewById<ConstraintLayout>(EvvolorR.id.clickParent).isSelected = data.isSelected
			itemView.findViewById<ConstraintLayout>(EvvolorR.id.clickParent).setOnClickListener {
				// Single selection: clear every item, then mark the clicked one
				dataList.map { it.isSelected = false }
				dataList[position].isSelected = true
				onClick(position)
				// Redrawing every row also clears the row that was selected before; for example, a
				// click on index 2 after index 0 redraws both rows.
				notifyDataSetChanged()
			}
		}
	}

	/**
	 * isSelected is a var so the click handler can change it in place, and it starts as false.
	 */
	data class UnregisteredData(val title: String, val subTitle: String, @DrawableRes val imageRes: Int, var isSelected: Boolean = false)

}
