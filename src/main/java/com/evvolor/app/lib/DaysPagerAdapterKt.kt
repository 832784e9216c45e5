/*
 * A DiffUtil callback for timestamp lists. Each timestamp is the whole item, so identity and
 * contents both compare by equality.
 */
@file:JvmName("DaysPagerAdapterKt")

package com.evvolor.app.lib

import androidx.recyclerview.widget.DiffUtil

val diffUtilDays = object : DiffUtil.ItemCallback<Long>() {
    override fun areItemsTheSame(old: Long, aNew: Long): Boolean {
        return old == aNew
    }

    override fun areContentsTheSame(old: Long, aNew: Long): Boolean {
        return old == aNew
    }
}
