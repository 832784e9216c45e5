/*
 * Shows an integer counter in a text view, stepped by plus and minus buttons and kept between min
 * and max. The text view itself holds the value, so handleChange and counterValue parse its text
 * instead of reading a field. After each click, the listener gets the clamped result.
 */
package com.evvolor.app.view

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout

import com.evvolor.app.R

import evvolor.com.widgets.EvvolorCheckedTextView
import evvolor.com.widgets.EvvolorImageView

class CounterView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

  private var listener: CounterListener? = null

  var min: Int = 0
  var max: Int = Int.MAX_VALUE
  var changeAmount = 1
  var startValue = 0
    set(value) {
      findViewById<EvvolorCheckedTextView>(R.id.counterValueTV).text = value.toString()
      field = value
    }

  val counterValue: String
    get() = findViewById<EvvolorCheckedTextView>(R.id.counterValueTV).text.toString()

  init {
    inflate(context, com.abbott.adc.freestyle.mfs.us.R.layout.counter_view, this)
    findViewById<EvvolorImageView>(R.id.plusBtn).setOnClickListener { handleChange(changeAmount) }
    findViewById<EvvolorImageView>(R.id.minusBtn).setOnClickListener { handleChange(-changeAmount) }
  }

  fun setCounterListener(listener: CounterListener?) {
    this.listener = listener
  }

  private fun handleChange(dir: Int) {
    // Parses the shown text, adds the step and clamps it, so the text must hold a whole number;
    // with text "9", changeAmount 5 and max 10, a plus click gives 14, which is coerced to 10.
    findViewById<EvvolorCheckedTextView>(R.id.counterValueTV).text = findViewById<EvvolorCheckedTextView>(R.id.counterValueTV).text.toString().toInt().plus(dir).coerceAtLeast(min).coerceAtMost(max).toString()
    if (dir > 0) {
      listener?.onPlusClick(findViewById<EvvolorCheckedTextView>(R.id.counterValueTV).text.toString().toInt())
    } else {
      listener?.onMinusClick(findViewById<EvvolorCheckedTextView>(R.id.counterValueTV).text.toString().toInt())
    }
  }

  interface CounterListener {
    fun onPlusClick(value: Int)
    fun onMinusClick(value: Int)
  }
}
