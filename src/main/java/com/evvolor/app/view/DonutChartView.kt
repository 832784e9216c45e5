/*
 * Draws a ring of round-capped arcs, one for each item with a nonzero percentage, with 16° gaps
 * between them. setData first raises small shares to at least 5 by taking single points from the
 * other items, then asks for a redraw. When the data is empty or every item is zero, a single full
 * ring in one colour is drawn instead.
 */
package com.evvolor.app.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.presentation.nutrition.view.wheel.NutritionFactsWheelView

class DonutChartView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  private val strokeWidth = 30f
  private var data: ArrayList<DonutChartItem> = ArrayList()
  private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val rectF: RectF = RectF()

  init {
    paint.style = Paint.Style.STROKE
    paint.strokeCap = Paint.Cap.ROUND
    paint.strokeWidth = strokeWidth
  }

  fun setData(data: ArrayList<DonutChartItem>) {
    // The normalisation changes the percentage fields of the caller's own item objects.
    this.data = normalizePercentages(data)
    invalidate()
  }

  private fun normalizePercentages(
    items: ArrayList<DonutChartItem>,
    minPercentage: Int = 5
  ): ArrayList<DonutChartItem> {
    if (items.all { it.percentage == 0 }) return ArrayList()

    data class DonutItem(val item: DonutChartItem, var isAdjusted: Boolean)

    val adjustedItems = items.map {
      // Zero items start out marked as adjusted, so they are neither raised nor used to pay back
      // the added points.
      DonutItem(it, it.percentage == 0)
    }.toMutableList()

    var totalAdjusted = 0

    // Step 1: Increase too-small percentages to minimum
    adjustedItems.forEach {
      // For [2, 50, 48] the first item is raised to 5 and totalAdjusted becomes 3.
      if (it.item.percentage < minPercentage && !it.isAdjusted) {
        totalAdjusted += (minPercentage - it.item.percentage)
        it.item.percentage = minPercentage
        it.isAdjusted = true
      }
    }

    var index = 0
    // Step 2: Decrease others to compensate
    while (totalAdjusted > 0 && adjustedItems.any { !it.isAdjusted }) {
      if (!adjustedItems[index].isAdjusted) {
        adjustedItems[index].item.percentage -= 1
        totalAdjusted--
      }
      index++
      index %= adjustedItems.size
    }
    // Step 3: Return adjusted list
    return adjustedItems.map { it.item }.toCollection(ArrayList())
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val centerX = width / 2f
    val centerY = height / 2f
    // The radius is 80% of half the smaller side.
    val radius = width.coerceAtMost(height) / 2f * 0.8f
    val gapAngle = 16f
    var startAngle = 8f

    if (data.isEmptyPercentage()) {
      paint.color = ContextCompat.getColor(context, R.color.primary_2_2)
      rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
      canvas.drawArc(rectF, 0f, 360f, false, paint)
    } else {
      data.forEachIndexed { index, item ->
        if (item.percentage != 0) {
          // Each percent spans 3.6°, less the gap: 25% gives 90 − 16 = 74°, and the minimum 5%
          // gives 2°.
          val sweepAngle = item.percentage * 360 / 100f - gapAngle
          paint.color = ContextCompat.getColor(context, NutritionFactsWheelView.getColorByIndex(index))
          rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
          canvas.drawArc(rectF, startAngle, sweepAngle, false, paint)

          startAngle += sweepAngle + gapAngle
        }
      }
    }
  }

  companion object {
    /**
     * Treats a list with only zero percentages the same as an empty list.
     */
    fun ArrayList<DonutChartItem>.isEmptyPercentage() = all { it.percentage == 0 } || isEmpty()
  }
}
