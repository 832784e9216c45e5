/*
 * A RelativeLayout that inflates gender_view into itself and shows one gender option. setData
 * fills the label and image and records the option's int in genderValue, which stays 0 until
 * setData runs.
 */
package com.evvolor.app.onboarding.personalInfo

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evvolor.app.R
import com.evvolor.core.dictionary.DictionaryTextView

class GenderItemView (context: Context?, attrs: AttributeSet?) :
RelativeLayout(context, attrs)  {
    var genderValue: Int = 0
    init {
        inflate(context ,R.layout.gender_view ,this)
    }
    fun setData(textKey: String, image: Int, type:Int) {
        findViewById<DictionaryTextView>(R.id.label).setTextKey(textKey)
        findViewById<ImageView>(R.id.image).setImageResource(image)
        genderValue = type
    }
}
