/*
 * A selectable row view that inflates simple_choice_row_vh into itself and shows text, an icon and
 * an optional bottom line. setValid and setSelected both replace the rowBG drawable, so whichever
 * runs last decides it: setValid(false) followed by setSelected(false) shows the plain background,
 * not the error one.
 */
package com.evvolor.app.onboarding.resetPassword

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.util.AppUtils
import kotlinx.android.synthetic.main.simple_choice_row_vh.view.*

class SelectableOptionItem : RelativeLayout {
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        inflate(getContext(), R.layout.simple_choice_row_vh, this)
    }

    fun setValid(valid: Boolean){
        findViewById<ConstraintLayout>(com.evvolor.app.R.id.rowBG).background = ContextCompat.getDrawable(context, if(valid) R.drawable.textview_round_bg else R.drawable.rect_error_bg)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        findViewById<ConstraintLayout>(com.evvolor.app.R.id.rowBG).background = ContextCompat.getDrawable(context, if(selected) R.drawable.rec_selected_purple else R.drawable.textview_round_bg)
    }

    fun setData(
        text: String,
        resource: Int,
        bottomText: String? = null
    ){
        rowText.text = text
        rowIcon.setImageResource(resource)

        // A null bottomText leaves that line's text and visibility as they were.
        bottomText?.let {
            rowTextExtraBottom .text = bottomText
            AppUtils.show(rowTextExtraBottom)
        }

    }


}
