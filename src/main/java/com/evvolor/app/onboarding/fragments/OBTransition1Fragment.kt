/*
 * Sets up the first onboarding transition screen according to screenVariation. Variation 2 swaps
 * in other title, message and button text. Variation 3 hides the animation, shows a celebration
 * image and sets the button key. Other variations keep the layout text. The back button is hidden
 * when back press is not allowed. Only variation 1 reports a "registration" segment tag, and that
 * tag is passed to the confirm button except in variation 2.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.airbnb.lottie.LottieAnimationView
import com.evvolor.app.onboarding.fragments.base.OBBaseFragment
import com.evvolor.app.util.AppUtils
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import evvolor.com.widgets.EvvolorImageView

class OBTransition1Fragment : OBBaseFragment(R.layout.ob_tran_1_layout) {
    override val hasOption = false
    override fun getAppScreenName(): String = "Transition Start Onboarding"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!allowBackPress) {
            // The nullable lookup lets layouts without a back button skip this step.
            requireView().findViewById<EvvolorImageView?>(R.id.backBtn)
                ?.let {
                    AppUtils.hide(it)
                }
        }
        if (screenVariation == 2) {
            // Text is set from resolved Dictionary strings rather than by key, and in this case
            // the button's segmentTag is not set.
            requireView().findViewById<DictionaryTextView>(R.id.titleTv)
                .text = Dictionary.get("OB_T1_V2_title")
            requireView().findViewById<DictionaryTextView>(R.id.messageTv)
                .text = Dictionary.get("OB_T1_V2_subtitle")
            requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
                .text = Dictionary.get("OB_short_welcome_2_next_button")
        } else if (screenVariation == 3) {
            // In variation 3 the celebration image replaces the Lottie animation; each view is
            // only touched if the layout has it.
            requireView().findViewById<LottieAnimationView?>(R.id.animationView)
                ?.let {
                    AppUtils.hide(it)
                }
            requireView().findViewById<EvvolorImageView?>(R.id.celebrateImg)
                ?.let {
                    AppUtils.show(it)
                }
            requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
                .apply {
                    setTextKey("OB_T1_next_button")
                    // The qualifier is needed because, inside apply, a plain segmentTag would name
                    // the button's own property.
                    segmentTag = this@OBTransition1Fragment.segmentTag
                }
        } else {
            requireView().findViewById<DictionaryButton>(R.id.confirmBtn).segmentTag = segmentTag
        }
    }

    /**
     * Variation 1 gives ["registration"]; every other variation gives null.
     */
    override fun getSegmentTag(): ArrayList<String>? {
            if (screenVariation == 1) {
                return arrayListOf("registration")
            }
            return null
        }
}
