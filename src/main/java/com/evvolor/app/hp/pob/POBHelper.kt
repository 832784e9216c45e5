/*
 * Stateless helpers for the post-onboarding screens. They toggle enabled state across a view tree,
 * offset a view's y position and build a dismissible overlay balloon. The rest navigate the Stage
 * list that PostonboardingViewModel builds, which they take as an argument.
 */
package com.evvolor.app.hp.pob

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import com.abbott.adc.freestyle.mfs.us.R
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.overlay.BalloonOverlayRoundRect
import com.evvolor.app.features.POBFeature
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.DictionaryTextView

@StabilityInferred(parameters = 0)
object POBHelper {
    /**
     * The view's fractional y is truncated toward zero before subtracting, so y = 120.7 with minus
     * = 20 gives 100.
     */
    fun getYMinus(view: View, minus:Int):Int {
        return view.y.toInt() - minus
    }

    /**
     * Depth-first walk: nested groups recurse, so every descendant ends in the same state, and
     * each group, the root included, sets itself after its children.
     */
    fun setEnableAllViews(viewGroup: ViewGroup, enable: Boolean) {
        // if the view is a viewgroup, we need to enable/disable
        // each of the children.
        val inc = viewGroup
        for (idx in 0 until inc.childCount) {
            val view = inc.getChildAt(idx)
            if (view is ViewGroup) {
                setEnableAllViews(view, enable)
            } else {
                view.isEnabled =  enable
            }
        }
        viewGroup.isEnabled = enable
    }

    /**
     * The dimmed overlay keeps a rounded 40 by 40 cutout, and touching outside dismisses the
     * balloon, which invokes onDismiss; title and message are dictionary keys with fixed English
     * fallback text.
     */
    fun createExplanationBalloon(title: String, message: String, context: Context, onDismiss: () -> Unit): Balloon {
        val pobExplanationBalloon = Balloon.Builder(context)
            .setBackgroundColorResource(R.color.transparent)
            .setLayoutRes(R.layout.bg_graph_info)
            .setVisibleArrow(false)
            .setWidthRatio(1f)
            .setOnBalloonDismissListener { onDismiss() }
            .setDismissWhenTouchOutside(true)
            .setIsVisibleOverlay(true)
            .setOverlayShape(BalloonOverlayRoundRect(40f, 40f))
            .setOverlayColorResource(R.color.grey_700_90a)
            .build()
        // The layout's close control is hidden, leaving an outside touch as the dismissal path.
        AppUtils.invisible(pobExplanationBalloon.contentView.findViewById(R.id.close))
        pobExplanationBalloon.contentView.findViewById<DictionaryTextView>(com.appsflyer.R.id.title)
            .setTextKey(title, fallback = "Beat your Cravings!")
        pobExplanationBalloon.contentView.findViewById<DictionaryTextView>(com.appsflyer.R.id.message)
            .setTextKey(message, fallback = "Craving something delicious but worried it's unhealthy? We're here to help you choose a better alternative!")
        pobExplanationBalloon.contentView.findViewById<View>(R.id.getStartedBtn).setOnClickListener { }
        return pobExplanationBalloon
    }
    /**
     * The stage must be in steps and not its first entry, or the index falls outside the list.
     */
    fun getBefore(steps: List<PostonboardingViewModel.Companion.Stage>, stage: PostonboardingViewModel.Companion.Stage) =
        steps[steps.indexOf(stage) - 1]

    fun getAfter(steps: List<PostonboardingViewModel.Companion.Stage>, stage: PostonboardingViewModel.Companion.Stage) = steps[steps.indexOf(stage) + 1]

    fun isNotLast(stage: PostonboardingViewModel.Companion.Stage) = !isLast(stage)
    /**
     * PrimaryDomain is the final real stage only when usePrimaryDomain() is true, matching the
     * steps list, where PrimaryDomain follows Report under the same flag.
     */
    fun isLast(stage: PostonboardingViewModel.Companion.Stage) = if (POBFeature.usePrimaryDomain()) stage == PostonboardingViewModel.Companion.Stage.PrimaryDomain
       else stage == PostonboardingViewModel.Companion.Stage.Report


    fun isNotDone(stage: PostonboardingViewModel.Companion.Stage) = !isDone(stage)
    fun isDone(stage: PostonboardingViewModel.Companion.Stage) = stage == PostonboardingViewModel.Companion.Stage.Done
}
