/*
 * Shows the carbohydrate, protein and fat totals of a list of foods in three NutritionRowView
 * rows. The constructor inflates the layout, tints the row icons and sets plain labels. Assigning
 * foods then sums each nutrient, converts the sums to calories to get each nutrient's share, and
 * writes either gram amounts or percentages into the rows. The two flags are read only inside the
 * foods setter, so they take effect only if they are set before foods is assigned.
 */
package com.evvolor.app.domains.meals.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.R
import com.evvolor.app.presentation.nutrition.model.wheel.Nutrient
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.core.utils.roundString
import com.evvolor.mealslibrary.models.Food

class NutritionSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    var shouldShowPercentage = false
    var hideAmount: Boolean = false

    var foods: List<Food> = mutableListOf()
    set(value) {
        field = value
        // Each food contributes its chosen serving's value times servingSize; a food with no
        // chosen serving counts as zero.
        val carbs = field.sumOf { ((it.chosenServing?.carbohydrate ?: 0f) * it.servingSize).toDouble() }
        val protein = field.sumOf { ((it.chosenServing?.protein ?: 0f) * it.servingSize).toDouble() }
        val fat = field.sumOf { ((it.chosenServing?.fat ?: 0f) * it.servingSize).toDouble() }

        // A missing ratio falls back to 1, so that nutrient's calories equal its grams.
        val carbsCal = (Nutrient.Carbs.gramToCalorieRatio ?: 1) * carbs
        val proteinCal = (Nutrient.Protein.gramToCalorieRatio ?: 1) * protein
        val fatCal = (Nutrient.Fat.gramToCalorieRatio ?: 1) * fat
        // The 0.001 floor keeps the divisions below finite when there are no foods or every total
        // is zero; the shares then come out as 0.
        val totalCal = (carbsCal + proteinCal + fatCal).coerceAtLeast(0.001)
        val carbsPercent = (carbsCal/totalCal)*100
        val proteinPercent = (proteinCal/totalCal)*100
        val fatPercent = (fatCal/totalCal)*100

        // Truncating each share can lose almost a point per nutrient, and this sum is turned into
        // that shortfall. For example, shares of 33.3 each truncate to 33 + 33 + 33 = 99, which
        // leaves 1. A sum of 0 becomes null, so an empty meal shows 0% for fat as well, not 100%.
        var totalPercent: Int? = carbsPercent.toInt() + proteinPercent.toInt() + fatPercent.toInt()
        if (totalPercent == 0) {
            totalPercent = null
        } else {
            totalPercent = 100 - totalPercent!!
        }
        val nutrCarbPercent = carbsPercent.toInt()
        val nutProteinPercent = proteinPercent.toInt()
        // Fat takes the rounding remainder so the three shares add up to 100
        val nutFatPercent = fatPercent.toInt() + (totalPercent ?: 0)

        // With hideAmount the rows show the percentage shares in place of grams, without the gram
        // format.
        if (hideAmount) {
            findViewById<NutritionRowView>(R.id.nutrCarb).setValue(amount = "${nutrCarbPercent}%", formatAsGram = false)
            findViewById<NutritionRowView>(R.id.nutProtein).setValue(amount = "${nutProteinPercent}%", formatAsGram = false)
            findViewById<NutritionRowView>(R.id.nutFat).setValue(amount = "${nutFatPercent}%", formatAsGram = false)
        } else {
            findViewById<NutritionRowView>(R.id.nutrCarb).setValue(amount = carbs.toUIAmount())
            findViewById<NutritionRowView>(R.id.nutProtein).setValue(amount = protein.toUIAmount())
            findViewById<NutritionRowView>(R.id.nutFat).setValue(amount = fat.toUIAmount())
        }
        // Labels are rewritten only while shouldShowPercentage is set; otherwise they keep
        // whatever was last set. When the amounts already show percentages the plain label is
        // used, so the share does not appear in both places.
        if (shouldShowPercentage) {
            findViewById<NutritionRowView>(R.id.nutrCarb).setValue(type = if (hideAmount) Dictionary.get("Carb_label") else replacePlaceHolder(Dictionary.get("Carb_label_percentage"), nutrCarbPercent.toString()))
            findViewById<NutritionRowView>(R.id.nutProtein).setValue(type = if (hideAmount) Dictionary.get("Protein_label") else replacePlaceHolder(Dictionary.get("Protein_label_percentage"), nutProteinPercent.toString()))
            findViewById<NutritionRowView>(R.id.nutFat).setValue(type = if (hideAmount) Dictionary.get("Fat_label") else replacePlaceHolder(Dictionary.get("Fat_label_percentage"), nutFatPercent.toString()))
        }
    }

    init {
        // Reported each time one of these views is constructed.
        Segment.reportScreen("Report Meal Summary")
        if (attrs != null) {
            View.inflate(context, R.layout.nutrition_summary_view, this)
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NutrRowView, defStyleAttr, 0)
            // Attribute index 0 gives the icon tint, defaulting to the icon_2 colour.
            val iconsTintColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.icon_2))
            typedArray.recycle()
            findViewById<NutritionRowView>(R.id.nutrCarb).setValue(icon = R.drawable.ic_meals_carbs, iconTint = iconsTintColor)
            findViewById<NutritionRowView>(R.id.nutProtein).setValue(icon = R.drawable.ic_meals_protein, iconTint = iconsTintColor)
            findViewById<NutritionRowView>(R.id.nutFat).setValue(icon = R.drawable.ic_meals_fat, iconTint = iconsTintColor)
        }
        findViewById<NutritionRowView>(R.id.nutrCarb).setValue(type = Dictionary.get("Carb_label"))
        findViewById<NutritionRowView>(R.id.nutProtein).setValue(type = Dictionary.get("Protein_label"))
        findViewById<NutritionRowView>(R.id.nutFat).setValue(type = Dictionary.get("Fat_label"))
    }

    private fun Double.toUIAmount(): String {
        return toFloat().roundString()
    }
}
