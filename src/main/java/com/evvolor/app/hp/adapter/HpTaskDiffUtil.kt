package com.evvolor.app.hp.adapter

import androidx.recyclerview.widget.DiffUtil
import com.evvolor.app.hp.model.HpTask

/**
 * A task row is the same row while its type is; its content is the same while every field is.
 */
fun getDiffUtilHpTask(): DiffUtil.ItemCallback<HpTask> = object : DiffUtil.ItemCallback<HpTask>() {
    override fun areItemsTheSame(oldItem: HpTask, newItem: HpTask): Boolean = oldItem.type == newItem.type

    override fun areContentsTheSame(oldItem: HpTask, newItem: HpTask): Boolean = oldItem == newItem
}
