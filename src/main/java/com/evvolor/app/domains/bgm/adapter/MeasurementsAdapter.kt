/*
 * Renders a mixed list of blood glucose items as section headers, measurement rows, meal rows and
 * a report button, choosing each row's view type from the item's class. getItemViewType maps that
 * class to a type from 0 to 3, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the item and hands it to one of ItemVH's bind methods. A header that
 * carries its own list nests a new MeasurementsAdapter with the same listener, so taps on nested
 * rows reach the same callback. Headers expand and collapse that nested list with slide
 * animations.
 */
package com.evvolor.app.domains.bgm.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.domains.bgm.model.BgmRange
import com.evvolor.app.presentation.common.util.AnimationUtils.rotate
import com.evvolor.app.presentation.nutrition.model.meal.getMealType
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.bgm.BgmHelpers
import com.evvolor.core.Core
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.models.Meal
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.measurement_child_layout.view.*
import kotlinx.android.synthetic.main.measurement_header_layout.view.*
import kotlinx.android.synthetic.main.measurement_meal_layout.view.*
import kotlinx.android.synthetic.main.measurement_report_layout.view.*

class MeasurementsAdapter(private val dataList: List<Any>, val listener: (item: Any, tier: TimeRangeCategory?) -> Unit) :
  RecyclerView.Adapter<MeasurementsAdapter.ItemVH>() {
  
  companion object
  
  // When dataList is null the header sets no nested adapter.
  data class MeasurementTitleData(
    val iconRes: Int,
    val title: String,
    val time: String,
    val loggedCount: String,
    val completedMeasurements: Boolean,
    val dataList: List<Any>?
  )
  // A bgCount above zero marks a logged reading; item is the object handed to the listener when
  // the row is tapped.
  data class MeasurementChildData(val time: String, val mealTime: String, val bgCount: Float, val bgRange: BgmRange?, val isManual: Boolean, val item: Any, val timeRangeCategory: TimeRangeCategory)
  data class MealChildData(val time: String, val meal: Meal, val timeRangeCategory: TimeRangeCategory)
  // Holds no state: the listener receives the instance itself, with a null category.
  class MeasurementReportBtnData
  
  // Passed to the listener with a tapped row or meal.
  enum class TimeRangeCategory {
    MORNING,
    AFTERNOON,
    EVENING,
    NOT_IN_TIME_RANGE
  }
  
  // Any item that is not a title, child or meal is shown as the report button
  override fun getItemViewType(position: Int): Int =
    when {
      dataList[position] is MeasurementTitleData -> 0
      dataList[position] is MeasurementChildData -> 1
      dataList[position] is MealChildData -> 2
      else -> 3
    }
  
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVH {
    // These numbers must stay in step with getItemViewType, which only returns 0 to 3, so the else
    // branch is never taken.
    val resId = when (viewType) {
      0 -> R.layout.measurement_header_layout
      1 -> R.layout.measurement_child_layout
      2 -> R.layout.measurement_meal_layout
      3 -> R.layout.measurement_report_layout
      else -> 0
    }
    // attachToRoot is false because RecyclerView attaches the view itself.
    val itemView = LayoutInflater.from(parent.context).inflate(resId, parent, false)
    return ItemVH(itemView)
  }
  
  override fun getItemCount(): Int = dataList.size
  
  override fun onBindViewHolder(holder: ItemVH, position: Int) {
    when (getItemViewType(position)) {
      // Each cast holds because the type came from the same class check on the same item.
      0 -> holder.bindHeaderCell(dataList[position] as MeasurementTitleData)
      1 -> holder.bindChildCell(dataList[position] as MeasurementChildData)
      2 -> holder.bindMealCell(dataList[position] as MealChildData)
      3 -> holder.bindReportCell(dataList[position] as MeasurementReportBtnData)
    }
  }
  
  // Inner so the bind methods can reach the adapter's listener.
  inner class ItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    fun bindHeaderCell(data: MeasurementTitleData) {
      // A completed header marks its count label as selected; otherwise the label's compound
      // drawables are removed.
      if (data.completedMeasurements) {
        itemView.totalLoggedAmountLbl.isSelected = true
      } else {
        itemView.totalLoggedAmountLbl.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
      }
      if (null != data.dataList) {
        // Builds a new nested adapter on every bind, passing the same listener.
        itemView.rvChildMeasurements.adapter = MeasurementsAdapter(data.dataList, listener)
      }
      val slideUp = AnimationUtils.loadAnimation(
        itemView.context,
        R.anim.slide_bottom_to_top
      )
      val slideDown = AnimationUtils.loadAnimation(
        itemView.context,
        R.anim.slide_top_to_bottom
      )
      itemView.imageViewIcon.setImageResource(data.iconRes)
      itemView.bgmTimeRangeLbl.text = data.title
      itemView.bgmTimeLbl.text = data.time
      itemView.totalLoggedAmountLbl.text = data.loggedCount
      // If the nested list is visible, slideUp plays and its end listener hides the list.
      // Otherwise the list is shown first so the slideDown animation can be seen. The arrow turns
      // to 0 or 180 degrees to match.
      itemView.btnExtendable?.setOnClickListener {
        // Raised only while the animation runs; both end listeners set it back to 0.
        it.elevation = 2f
        if (itemView.rvChildMeasurements.isShown) {
          Segment.reportButton("collapse bgm")
          itemView.rvChildMeasurements?.startAnimation(slideUp)
          itemView.extendableArrowWeight?.rotate(0f)
        } else {
          Segment.reportButton("expand bgm")
          itemView.rvChildMeasurements.show()
          itemView.rvChildMeasurements?.startAnimation(slideDown)
          itemView.extendableArrowWeight?.rotate(180f)
        }
      }
      // Set during bind, before any click can start the animation.
      slideUp.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(p0: Animation?) {}
        override fun onAnimationStart(p0: Animation?) {}
        override fun onAnimationEnd(p0: Animation?) {
          itemView.rvChildMeasurements.hide()
          itemView.btnExtendable.elevation = 0f
        }
      })
      slideDown.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationRepeat(p0: Animation?) {}
        override fun onAnimationStart(p0: Animation?) {}
        override fun onAnimationEnd(p0: Animation?) {
          itemView.rvChildMeasurements.show()
          itemView.btnExtendable.elevation = 0f
        }
      })
    }
    
    fun bindChildCell(data: MeasurementChildData) {
      // Manual readings lose their icon; other readings get 8 dp of left and right padding,
      // converted to pixels and rounded, with top and bottom padding kept.
      if (data.isManual) {
        itemView.loggedBgAmountLbl.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
      } else {
        itemView.loggedBgAmountLbl?.setPadding(Utils.dpToPx(itemView.context, 8f).roundToInt(), itemView.loggedBgAmountLbl.paddingTop, Utils.dpToPx(itemView.context, 8f).roundToInt(), itemView.loggedBgAmountLbl.paddingBottom)
      }
      if (data.bgCount > 0f) {
        itemView.timeLbl.text = data.time
        // The tag records which drawable the button is showing.
        itemView.btnIntegral.tag = R.drawable.ic_overflow_with_padding
        itemView.btnIntegral.setImageResource(R.drawable.ic_overflow_with_padding)
        itemView.btnIntegral.visibility = View.VISIBLE
        itemView.loggedBgAmountLbl.text = BgmHelpers.getBgmWithLabel(data.bgCount)
      } else {
        itemView.timeLbl.text = "    -    "
        itemView.btnIntegral.tag = R.drawable.plus_measurements_btn
        itemView.btnIntegral.setImageResource(R.drawable.plus_measurements_btn)
        // With no reading, the plus button shows only when the KEY_BGM_MANUAL preference is true.
        itemView.btnIntegral.visibility = if (Core.getInstance().sharedPreferences.getBoolean("KEY_BGM_MANUAL", false)) {
          View.VISIBLE
        } else {
          View.GONE
        }
        itemView.loggedBgAmountLbl.text = " - ${BgmHelpers.bgmUnitText}"
      }
      // Reset first because holders are reused; only a row with a range is then selected and
      // tinted with that range's colour.
      itemView.loggedBgAmountLbl.isSelected = false
      data.bgRange?.let {
        itemView.loggedBgAmountLbl.isSelected = true
        itemView.loggedBgAmountLbl.backgroundTintList = itemView.context.getColorStateList(it.color)
      }
      itemView.bgmTimeTakenRangeLbl.text = data.mealTime
      itemView.setOnClickListener {
        // Uses the same test that shows the button: forwards only when a reading exists or manual
        // logging is on.
        if (data.bgCount > 0f || Core.getInstance().sharedPreferences.getBoolean("KEY_BGM_MANUAL", false)) {
          listener.invoke(data.item, data.timeRangeCategory)
        }
      }
    }
    
    fun bindReportCell(data: MeasurementReportBtnData) {
      itemView.logBtn?.setOnClickListener {
        listener.invoke(data, null)
      }
    }
    
    fun bindMealCell(data: MealChildData) {
      // The meal row shows the text of the meal's type rather than any name stored on the meal.
      itemView.mealNameLbl.text = data.meal.getMealType().text
      itemView.mealTimeLbl.text = data.time
      itemView.setOnClickListener {
        listener.invoke(data.meal, data.timeRangeCategory)
      }
    }
  }
}
