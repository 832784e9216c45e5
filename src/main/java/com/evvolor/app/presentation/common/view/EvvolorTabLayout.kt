/*
 * A TabLayout that sends analytics for segmented buttons. setLayoutMediator binds it to a
 * ViewPager2 and records each tab's dictionary key in position order. Tab text is the translated
 * value, but reports use the raw keys. Selecting a tab sends a pressed event with its index and
 * key, and reportOnExposed sends all keys at once, so both depend on the mediator having filled
 * the key list first.
 */
package com.evvolor.app.presentation.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.internal.StabilityInferred
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initSegmentedButtonExposed
import com.evvolor.analytics.models.uiComponents.initSegmentedButtonPressed
import com.evvolor.core.dictionary.Dictionary
import evvolor.com.widgets.R
import evvolor.com.widgets.segment.SegmentVersion
import evvolor.com.widgets.segment.EvvolorSegmentView
import evvolor.com.widgets.segment.getSegmentName

@SuppressLint("CustomViewStyleable")
@StabilityInferred(parameters = 0)
class EvvolorTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : TabLayout(context, attrs, defStyle), EvvolorSegmentView {

    override var segmentName: String = ""
    override var segmentTag: ArrayList<String>? = null

    var segmentValue: String? = null
    var segmentVersion: SegmentVersion = SegmentVersion.VERSION2

    /**
     * Dictionary keys indexed by tab position; filled only through setLayoutMediator.
     */
    private val tabsTextKeys: ArrayList<String> = arrayListOf()

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.EvvolorSegment, defStyle, 0)
            segmentName = typedArray.getSegmentName()
            typedArray.recycle()
        }
        initOnClickListeners()
    }

    private fun initOnClickListeners() {
        addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab?) {
                // Reselecting the current tab does not reach this path, so it is not reported
                // again.
                if(tab != null) {
                    UiComponentsBuilder().initSegmentedButtonPressed(
                        elementName = segmentName,
                        index = tab.position,
                        uiElementLabel = getSelectedTabTextKey()
                    ).sendReport(segmentTag = segmentTag)
                }
            }

            override fun onTabUnselected(tab: Tab?) {}
            override fun onTabReselected(tab: Tab?) {}
        })
    }

    private fun getSelectedTabTextKey(): String {
        // Clamps the index into the key list; with no selection (-1) the first key is used.
        val selectedTabPosition = selectedTabPosition.coerceIn(0, tabCount - 1)
        return tabsTextKeys[selectedTabPosition]
    }

    override fun getSegmentDefaultName(): String? = super.getSegmentDefaultName()

    fun reportOnExposed()  {
        UiComponentsBuilder().initSegmentedButtonExposed(
            segName = segmentName,
            uiElementLabels = tabsTextKeys
        ).sendReport(segmentTag = segmentTag)
    }

    fun setLayoutMediator(viewPager: ViewPager2, attachTextFunc: (Int) -> String) {
        TabLayoutMediator(this, viewPager) { tab, position ->
            val titleKey = attachTextFunc(position)
            // The mediator calls this for positions 0, 1, 2, ... each time it rebuilds the tabs,
            // so clearing at 0 drops the keys of the previous tab set before the new ones are
            // inserted at matching indexes.
            if (position == 0) tabsTextKeys.clear()
            tabsTextKeys.add(position, titleKey)
            // The tab shows the translated string while tabsTextKeys keeps the untranslated key
            // for reporting.
            tab.text = Dictionary.get(titleKey)
        }.attach()
    }
}
