/*
 * A ConstraintLayout that shows a titled list of recommended educational items with a "view all"
 * button and a separator. It inflates its layout and attaches an EducationalAdapter to the
 * recycler during construction. It then hides itself until data arrives. setData both switches
 * visibility and fills the adapter, and hasData reads back what the adapter holds.
 */
package com.evvolor.app.educational.content.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.segment.Segment
import com.evvolor.app.educational.content.adapter.EducationalAdapter
import com.evvolor.app.educational.content.model.RecommendationItem
import com.evvolor.app.util.AppUtils
import kotlinx.android.synthetic.main.view_ed_content_recommendations.view.*
import evvolor.com.widgets.R.styleable

internal class EducationalRecommendationsView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var adapter: EducationalAdapter
    private var segmentKey: String? = null

    init {
        inflate(context, R.layout.view_ed_content_recommendations, this)
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, styleable.EvvolorSegment, defStyleAttr, 0)
            val segment = ta.getString(0)
            if (!segment.isNullOrEmpty()) {
                segmentKey = segment
            }
            ta.recycle()
        }
        initView()
    }

    // Runs from init after inflate, because the synthetic view references need the inflated
    // children. The view starts hidden, so nothing shows until setData is called.
    private fun initView() {
        title.setTextKey("Lessons_center_header")
        adapter = EducationalAdapter()
        recommendationsRV.adapter = adapter
        recommendationsRV.segmentTag = adapter.getSegmentTag()
        AppUtils.hide(this)
    }

    // Each press is reported to Segment before the caller's callback runs. Calling this again
    // replaces the previous listener.
    fun setOnViewAllClickListener(onClickLister: () -> Unit) {
        viewAllBtn.setOnClickListener {
            Segment.reportButton("view all educational content")
            onClickLister.invoke()
        }
    }

    // An empty list gives GONE, so the view takes no layout space. A copy goes to the adapter, so
    // later changes to the caller's list don't reach it.
    fun setData(items: ArrayList<RecommendationItem>) {
        visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        adapter.update(ArrayList(items))
    }

    fun hideSeparator() {
        AppUtils.hide(edSeparator)
    }

    fun showSeparator() {
        AppUtils.show(edSeparator)
    }

    // Reads the adapter's own list, which setData fills. The adapter is assigned during init, so
    // this can be called right after construction.
    fun hasData(): Boolean {
        return adapter.dataList.isNotEmpty()
    }
}
