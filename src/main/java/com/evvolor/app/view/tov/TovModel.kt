/*
 * Describes one carousel item. The diff callback matches items by content key and redraws an item
 * when any of its five fields differs.
 */
package com.evvolor.app.view.tov

import androidx.recyclerview.widget.DiffUtil

data class TovModel(val mKey: String, val large: Boolean = false, val mRedirectTo: String? = null, val image: Int? = null, val background: Int? = null) {
    val contentKey get() = mKey
    val redirectTo get() = mRedirectTo
}

val diffUtilTovModel = object : DiffUtil.ItemCallback<TovModel>() {
    override fun areItemsTheSame(oldItem: TovModel, newItem: TovModel) = oldItem.contentKey == newItem.contentKey
    override fun areContentsTheSame(oldItem: TovModel, newItem: TovModel) = oldItem == newItem
}
