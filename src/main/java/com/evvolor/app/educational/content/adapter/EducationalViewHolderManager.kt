/*
 * Builds a row holder for a view type ordinal by inflating the matching layout into the parent
 * without attaching it, so RecyclerView can attach it later.
 */
package com.evvolor.app.educational.content.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.educational.content.adapter.EducationalAdapter.ViewType
import com.evvolor.app.educational.content.adapter.viewholder.EducationalFooterVH
import com.evvolor.app.educational.content.adapter.viewholder.EducationalItemVH
import com.evvolor.app.educational.content.adapter.viewholder.EducationalJourneyItemVH
import com.evvolor.app.educational.content.adapter.viewholder.EducationalLoadingVH
import com.evvolor.app.educational.content.adapter.viewholder.RecommendationItemVH
import com.evvolor.app.educational.content.adapter.viewholder.TopicItemVH
import com.evvolor.app.educational.content.adapter.viewholder.TypeListItemVH

object EducationalViewHolderManager {

    /**
     * viewType is the ViewType ordinal from getItemViewType. ViewMoreItem and EducationalItem
     * share EducationalItemVH with different layouts. LoadingItem, or any unmatched value, falls
     * to the loading holder; for example, ordinal 5 gives EducationalLoadingVH.
     */
    fun getViewHolder(view: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewType.RecommendationItem.ordinal -> RecommendationItemVH(inflateView(view, R.layout.ed_content_recommendation_item))
            ViewType.TopicItem.ordinal -> TopicItemVH(inflateView(view, R.layout.ed_content_topic_item))
            ViewType.TypeList.ordinal -> TypeListItemVH(inflateView(view, R.layout.ed_content_type_list_item))
            ViewType.ViewMoreItem.ordinal -> EducationalItemVH(inflateView(view, R.layout.ed_content_view_more_item))
            ViewType.EducationalItem.ordinal -> EducationalItemVH(inflateView(view, R.layout.ed_content_item))
            ViewType.FooterItem.ordinal -> EducationalFooterVH(inflateView(view, R.layout.view_error))
            ViewType.JourneyItem.ordinal -> EducationalJourneyItemVH(inflateView(view, R.layout.ed_content_journey_item))
            else -> EducationalLoadingVH(inflateView(view, R.layout.ed_content_loading))
        }
    }

    /**
     * Passing the parent gives the inflated layout its LayoutParams, while false leaves attachment
     * to RecyclerView, which throws if the view already has a parent.
     */
    private fun inflateView(group: ViewGroup, layoutId: Int): View {
        return LayoutInflater.from(group.context).inflate(layoutId, group, false)
    }
}
