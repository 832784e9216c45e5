/*
 * A compound row showing an icon, a type label and an amount, built from one of two layouts chosen
 * by an XML attribute. The constructor inflates that layout and applies an optional text
 * appearance to each text view and an optional icon from attributes. setValue later updates any
 * subset of the three parts and leaves the rest untouched.
 */
package com.evvolor.app.domains.meals.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.widget.TextViewCompat
import com.evvolor.app.R
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.replacePlaceHolder

class NutritionRowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.NutrRowView, defStyleAttr, 0)
            val rowDirection = typedArray.getInt(1, 0)
            // A value of 1 selects the nutrition_row layout; any other value, including the
            // default 0 when the attribute is absent, selects the horizontal one.
            if (rowDirection == 1) {
                View.inflate(context, R.layout.nutrition_row, this)
            } else {
                View.inflate(context, R.layout.nutrition_row_horizontal, this)
            }

            val amountTextAppearance = typedArray.getResourceId(4, -1)
            // When the attribute is unset, getResourceId returns its -1 default, which equals
            // View.NO_ID, so the layout's own appearance is kept.
            if (amountTextAppearance != View.NO_ID) {
                TextViewCompat.setTextAppearance(findViewById(R.id.nutrAmount), amountTextAppearance)
            }

            val typeTextAppearance = typedArray.getResourceId(3, -1)
            if (typeTextAppearance != View.NO_ID) {
                TextViewCompat.setTextAppearance(findViewById(R.id.nutrType), typeTextAppearance)
            }

            val iconRes = typedArray.getResourceId(2, -1)
            if (iconRes != View.NO_ID) {
                findViewById<ImageView>(R.id.nutrIcon).setImageResource(iconRes)
            }
            typedArray.recycle()
        }
    }

    /**
     * Each null argument leaves that part as it is, so callers can set icons, labels and amounts
     * in separate calls. The tint is applied only together with a new icon. With formatAsGram the
     * amount is inserted into the dictionary's Gram_value text; otherwise it is shown as given.
     */
    fun setValue(icon: Int? = null, type: String? = null, amount: String? = null, formatAsGram: Boolean = true, iconTint: Int? = null) {
        if (icon != null) {
            findViewById<ImageView>(R.id.nutrIcon).setImageResource(icon)
            if (iconTint != null) {
                findViewById<ImageView>(R.id.nutrIcon).imageTintList = ColorStateList.valueOf(iconTint)
            }
        }
        if (type != null) {
            findViewById<DictionaryTextView>(R.id.nutrType).text = type
        }
        if (amount != null) {
            findViewById<DictionaryTextView>(R.id.nutrAmount).text = if (formatAsGram) replacePlaceHolder(Dictionary.get("Gram_value"), amount) else amount
        }
    }
}
