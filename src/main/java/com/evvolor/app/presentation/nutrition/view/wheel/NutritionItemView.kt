/*
 * A self-inflating ConstraintLayout row for the nutrition wheel legend: setData fills a percentage
 * label, tints a dot with the colour NutritionFactsWheelView assigns to the given index, and
 * writes the nutrient's dictionary title. A feature flag read once at construction decides two
 * things together: whether the formatted amount and unit are appended to the title, and whether
 * the title is left-aligned or centred.
 */
package com.evvolor.app.presentation.nutrition.view.wheel

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.evvolor.app.databinding.ViewNutritionItemBinding
import com.evvolor.app.domain.nutrition.feature.NutritionFactsWheelFeatureInstance
import com.evvolor.app.presentation.nutrition.model.wheel.NutrientValue
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder

class NutritionItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Read once per instance, so a view already created keeps the flag value it saw at
     * construction.
     */
    private val showWeightUnit = NutritionFactsWheelFeatureInstance.showWeightUnit()

    private var _binding: ViewNutritionItemBinding? = null
    /**
     * init assigns _binding during construction, so this is non-null by the time setData can be
     * called.
     */
    private val binding get() = _binding!!

    init {
        // Passing this with attachToParent true adds the inflated layout as this view's own
        // children.
        _binding = ViewNutritionItemBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setData(percent: Float, nutrientValue: NutrientValue, idx: Int) {
        binding.apply {
            this.percentageText.text = "${AppUtils.formatToPercent(percent)}%"
            this.point.backgroundTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        context,
                        NutritionFactsWheelView.getColorByIndex(idx)
                    )
                )

            val type: String =
                Dictionary.get(nutrientValue.nutrient.titleKey)
            val amount =
                AppUtils.formatToPercent(nutrientValue.value)
            // The unit entry is a template whose placeholder is replaced by the amount, which uses
            // the same formatter as the percentage.
            val unit = Dictionary.get(nutrientValue.nutrient.unit.amountTextKey)
                .replacePlaceHolder(amount)
            // With the flag on, title "X" and unit text "Y" become "X (Y)"; with it off only "X"
            // is shown.
            val unitText = if (showWeightUnit) " ($unit)" else ""

            this.typeText.gravity = if (showWeightUnit) Gravity.START else Gravity.CENTER
            this.typeText.text = "$type$unitText"
        }
    }
}
