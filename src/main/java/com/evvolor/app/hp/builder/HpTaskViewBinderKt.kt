/*
 * Recolors a ProgressBar according to task status, tinting its track and fill layers separately.
 * The progress drawable must be a LayerDrawable with a background layer and a ClipDrawable
 * progress layer; otherwise the cast or the non-null assertion throws.
 */
@file:JvmName("HpTaskViewBinderKt")

package com.evvolor.app.hp.builder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.hp.model.HpTask

fun ProgressBar.setStatus(status: HpTask.Status) {
    val layerDrawable = this.progressDrawable as LayerDrawable
    val background = layerDrawable.findDrawableByLayerId(android.R.id.background)
    val progress = layerDrawable.findDrawableByLayerId(android.R.id.progress) as ClipDrawable

    val backgroundColor = when (status) {
        // Completed uses the same color for the track and the fill, so the whole bar reads as one
        // solid color.
        HpTask.Status.Completed -> ContextCompat.getColor(
            context,
            R.color.secondary_4_4
        )

        HpTask.Status.Delayed -> ContextCompat.getColor(context, R.color.red_200)
        HpTask.Status.InProgress -> ContextCompat.getColor(context, R.color.pb_background)
    }

    val progressColor = when (status) {
        HpTask.Status.Completed -> ContextCompat.getColor(
            context,
            R.color.secondary_4_4
        )

        HpTask.Status.Delayed -> ContextCompat.getColor(context, R.color.red_400)
        HpTask.Status.InProgress -> ContextCompat.getColor(context, R.color.pb_progress)
    }
    // SRC_IN keeps each layer's shape and alpha while replacing its color with the chosen one.
    background!!.colorFilter = PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN)
    progress.colorFilter = PorterDuffColorFilter(progressColor, PorterDuff.Mode.SRC_IN)
}
