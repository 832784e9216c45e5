package com.evvolor.app.lib

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.evvolor.app.R

/**
 * Custom View to display BMI scale.
 */
class BmiScaleView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    /**
     * inflate must run before initIndicatorsLayout, which looks up indicatorsContainer in the
     * inflated layout.
     */
    init {
        inflate(context, R.layout.bmi_scale_layout, this)
        initIndicatorsLayout()
    }

    /**
     * These initializers run after init because Kotlin runs them in declaration order. They are
     * only written later, in the layout callback, and stay 0 until then.
     */
    private var itemWidth = 0f
    private var containerWidth = 0

    /**
     * Init indicator container with all indicators. This view will populate a moving View over it
     * to move around the BMI index.
     */
    private fun initIndicatorsLayout() {
        // Listen to changes of this view to get it's size
        findViewById<LinearLayout>(R.id.indicatorsContainer).addOnLayoutChangeListener(object :
            OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Remove listener to not be executed again
                findViewById<LinearLayout>(R.id.indicatorsContainer)
                    .removeOnLayoutChangeListener(this)
                // Get container width
                containerWidth = right - left
                // Calc width of each item based on the container width
                itemWidth = containerWidth / 50f
                // Each slot is containerWidth / 50. The dot takes 45% of the slot and the rest is
                // split into two margins. For example, 500px gives a slot of 10, a dot 4 wide and
                // 20 tall, and 2 on each side. The range 0..50 is inclusive, so 51 dots are
                // created.
                var width = itemWidth * 0.45
                var marginH = itemWidth * 0.55 * 0.5
                // Create and add items to indicators layout
                for (i in 0..50) {
                    val indicator = ImageView(context)
                    val layoutParams = LinearLayout.LayoutParams(
                        width.toInt(),
                        (5 * width).toInt()
                    )
                    layoutParams.marginStart = marginH.toInt()
                    layoutParams.marginEnd = marginH.toInt()
                    indicator.layoutParams = layoutParams
                    // Dot colours by index: 0–8 blue, 9–20 green, 21–30 yellow, 31–50 red.
                    val drawableId: Int = when {
                        i < 9 ->
                            R.drawable.bmi_indicator_blue
                        i < 21 ->
                            R.drawable.bmi_indicator_green
                        i < 31 ->
                            R.drawable.bmi_indicator_yellow
                        else ->
                            R.drawable.bmi_indicator_red
                    }
                    indicator.background = ContextCompat.getDrawable(context, drawableId)
                    // Each dot is added in a posted runnable. Children exist only after the queue
                    // runs, which is why positions are read later with a delay.
                    findViewById<LinearLayout>(R.id.indicatorsContainer).post {
                        findViewById<LinearLayout>(R.id.indicatorsContainer).addView(
                            indicator
                        )
                    }
                }
                // Add 15, 18.5, 25, 30, 40 values positions
                findViewById<LinearLayout>(R.id.indicatorsContainer).postDelayed({
                    // Runs after a 20ms delay plus getXFromValue's default 30ms, giving the posted
                    // addView calls time to finish.
                    initTextValues()
                }, 20L)
            }
        })
    }

    /**
     * Set indicator in BMI scale with provided value
     * @param indexValue value to set index at
     */
    fun setIndicatorIndex(indexValue: Float) {
        // Uses a 100ms delay, which is longer than the default, so the dots are in place before
        // the first and last child are read.
        getXFromValue(indexValue, 100L) {
            findViewById<ImageView>(R.id.indicatorImage).x = it
        }
    }

    /**
     * Add text indicators for 15, 18.5, 25, 30 and 40 values
     */
    private fun initTextValues() {
        getXFromValue(15f) { setTextInScale("15", it) }
        getXFromValue(18.5f) { setTextInScale("18.5", it) }
        getXFromValue(25f) { setTextInScale("25", it) }
        getXFromValue(30f) { setTextInScale("30", it) }
        getXFromValue(40f) { setTextInScale("40", it) }
    }

    /**
     * Set provided text at x position in scale
     * @param text text to add to provided position
     * @param xPosition position to place text
     */
    private fun setTextInScale(text: String, xPosition: Float) {
        val textView = TextView(context)
        textView.text = text
        textView.setTextColor(context.getColor(R.color.black_0_7a))
        textView.textSize = 13f
        textView.typeface = ResourcesCompat.getFont(context, R.font.regular)
        textView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Sets the left edge of the text, not its centre, at xPosition.
        textView.x = xPosition
        findViewById<FrameLayout>(R.id.bmiValuesContainer).addView(textView)
    }

    /**
     * Map provided value to BMI scale view x position
     * @param value value to get x position of
     * @param delay delay to execute returning position
     * @param listener listener with returned x position. Delay is used in order to wait scale to
     * initialize.
     */
    private fun getXFromValue(value: Float, delay: Long = 30L, listener: (xPosition: Float) -> Unit) {
        findViewById<LinearLayout>(R.id.indicatorsContainer).postDelayed({
            when {
                // Values of 40 and above snap to the last dot, and 15 and below to the first. Both
                // are shifted left by half a slot.
                value >= 40 -> {
                    listener(findViewById<LinearLayout>(R.id.indicatorsContainer)
                        .getChildAt(findViewById<LinearLayout>(R.id.indicatorsContainer).childCount - 1).x - itemWidth / 2)
                }
                value <= 15 -> {
                    listener(findViewById<LinearLayout>(R.id.indicatorsContainer)
                        .getChildAt(0).x - itemWidth / 2)
                }
                else -> {
                    // Linear map of 15..40 (a span of 25) between the first and last dot, shifted
                    // left by half a slot like the end values.
                    val container = findViewById<LinearLayout>(R.id.indicatorsContainer)
                    val firstX = container.getChildAt(0).x
                    val lastX = container.getChildAt(container.childCount - 1).x
                    listener(firstX + ((value - 15)/(25 /* BMI range */)) * (lastX - firstX) - itemWidth / 2)
                }
            }
        }, delay)
    }

    companion object
}
