// Stand-in for com.tbuonomo:dotsindicator (no registry serves it): the worm-style indicator, drawn as DotsIndicator's dots.
package com.tbuonomo.viewpagerdotsindicator

import android.content.Context
import android.util.AttributeSet

class WormDotsIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DotsIndicator(context, attrs)
