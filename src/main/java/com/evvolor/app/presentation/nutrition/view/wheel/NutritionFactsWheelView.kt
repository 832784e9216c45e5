/*
 * A compound view that shows a calorie count, a donut chart with three legend rows for the dynamic
 * nutrients, and a nutrient list in a RecyclerView kept behind a show-more toggle. The constructor
 * inflates the binding, wires the toggle in initView and reports which default nutrients the pie
 * exposes. updateData then fills the count, the chart and the list from a NutritionFactsWheelData.
 * forceNutritionFacts reruns initView with forceList set, which shows the list and hides the
 * toggle.
 */
package com.evvolor.app.presentation.nutrition.view.wheel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.ColorRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initPieItemExposed
import com.evvolor.app.databinding.ViewNutritionFactWheelBinding
import com.evvolor.app.domain.nutrition.feature.NutritionFactsWheelFeatureInstance
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.adapter.wheel.NutritionFactsAdapter
import com.evvolor.app.presentation.nutrition.model.wheel.NutrientValue
import com.evvolor.app.presentation.nutrition.model.wheel.NutritionFactsWheelData
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.view.DonutChartItem
import kotlin.math.roundToInt
import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView

@StabilityInferred(parameters = 0)
class NutritionFactsWheelView : ConstraintLayout, EvvolorSegmentView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both constructors end here, so _binding is always set before binding is read.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        _binding = ViewNutritionFactWheelBinding.inflate(LayoutInflater.from(context), this, true)
        initView()
        reportSegmentPieItemExposed()
    }

    override var segmentName: String = "nutrition facts"
    override var segmentTag: ArrayList<String>? = FoodieFeature.segmentTag
    var segmentVersion = SegmentVersion.VERSION2
    var segmentValue: String? = null

    private var forceList: Boolean = false

    /**
     * This is read from the feature instance on each access rather than cached.
     */
    private val showMore: Boolean
        get() = NutritionFactsWheelFeatureInstance.showMore()

    private var _binding: ViewNutritionFactWheelBinding? = null
    private val binding get() = _binding!!

    private val rvNutritionFacts: RecyclerView by lazy {
        binding.rvNutritionFacts
    }

    private val nutritionFactsAdapter: NutritionFactsAdapter = NutritionFactsAdapter()
    /**
     * There are three fixed legend rows, and updateDonutChart indexes them by nutrient position,
     * so dynamicNutrients must hold at most three entries.
     */
    private val nutrientItems: ArrayList<NutritionItemView> by lazy {
        arrayListOf(binding.nutrient1, binding.nutrient2, binding.nutrient3)
    }

    fun forceNutritionFacts() {
        forceList = true
        initView()
    }

    fun hideShowMore()
    {
        binding.showMoreButton.hide()
    }

    /**
     * This can run twice, once from the constructor and once from forceNutritionFacts. Each run
     * replaces the toggle's click listener rather than adding a second one.
     */
    private fun initView() {
        with(binding) {
            countLabel.setTextKey("Calories_short_label")
            rvNutritionFacts.adapter = nutritionFactsAdapter
            if (forceList)
                rvNutritionFacts.show()
            else
                rvNutritionFacts.hide()

            if (!forceList && showMore)
                showMoreButton.show()
            else
                showMoreButton.hide()
            showMoreButton.setTextKey("Nurition_value_expand")
            showMoreButton.setOnClickListener {
                // The button's selected state doubles as the expanded flag: selected means the
                // list is shown and the label offers to collapse it.
                it.isSelected = !it.isSelected
                showMoreButton.setTextKey(if (showMoreButton.isSelected) "Nurition_value_collapse" else "Nurition_value_expand")
                if (it.isSelected) this@NutritionFactsWheelView.rvNutritionFacts.show() else this@NutritionFactsWheelView.rvNutritionFacts.hide()
                reportCollapsable(showMoreButton.isSelected)
            }
        }
    }

    fun updateData(data: NutritionFactsWheelData) {
        with(binding) {
            // toInt truncates, so 245.9 shows as 245.
            caloriesText.text = data.calories.toInt().toString()
            updateDonutChart(data.dynamicNutrients)
        }
        nutritionFactsAdapter.submitList(data.nutrients)
    }

    private fun reportCollapsable(expanded: Boolean) {
        AnalyticsUtils.reportCollapsableCell(
            expanded,
            "more food info",
            segmentTag
        )
    }
    private fun reportSegmentPieItemExposed() {
        // This reports the feature's default nutrients, not the ones later passed to updateData,
        // because it runs from the constructor before any data arrives.
        val nutritionFactDefault =
            NutritionFactsWheelFeatureInstance.defaultNutrients
        val piTitleKeys: ArrayList<String> = nutritionFactDefault.mapTo(ArrayList()) {
            it.titleKey
        }

        UiComponentsBuilder()
            .initPieItemExposed(
                segmentName = segmentName,
                pieNutrients = piTitleKeys
            )
            .sendReport(segmentTag = segmentTag)
    }

    private fun updateDonutChart(nutrients: ArrayList<NutrientValue>) {
        val items = arrayListOf<DonutChartItem>()
        // An amount whose nutrient has a calorie ratio is multiplied by that ratio, so the slices
        // compare converted values. For example, 20 at ratio 4 becomes 80, 10 at ratio 4 becomes
        // 40 and 5 at ratio 9 becomes 45, for a sum of 165. A nutrient without a ratio keeps its
        // raw value.
        val nutrientValues = nutrients.map {
            it.nutrient.gramToCalorieRatio?.let { ratio ->
                NutrientValue(it.nutrient, (ratio * it.value))
            } ?: it
        }
        val sum = nutrientValues.sumOf { it.value.toDouble() }.toFloat()
        // The zero-sum guard avoids a NaN percent, which roundToInt would reject. Continuing the
        // example, 80/165 gives 48.48, drawn as a slice of 48, while 24.24 and 27.27 round to 24
        // and 27, so the slices can total 99 rather than 100.
        nutrientValues.forEachIndexed { index, nutrientValue ->
            val percent = if (sum != 0f) (nutrientValue.value / sum) * 100 else 0f
            items.add(DonutChartItem(percent.roundToInt()))
            // The legend row gets the unrounded percent but the original nutrients entry, so it
            // receives the unconverted value.
            nutrientItems[index].setData(percent, nutrients[index], index)
        }
        binding.donutChart.setData(
            ArrayList(items)
        )
    }

    companion object {
        @ColorRes
        fun getColorByIndex(index: Int): Int {
            // Only indices 0 to 2 get distinct colors, and any other index falls back to grey.
            return when (index) {
                0 -> R.color.primary_1_3
                1 -> R.color.primary_2_4
                2 -> R.color.primary_3_4
                else -> R.color.grey_3
            }
        }
    }
}
