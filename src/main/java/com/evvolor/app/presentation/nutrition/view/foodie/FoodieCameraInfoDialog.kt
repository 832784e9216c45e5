/*
 * Builds an info popup about camera tips whose title, button, description and tip list switch
 * between two sets of dictionary keys depending on the FIRST_DISPLAY argument. onCreateView fills
 * the popup title, buttons and description before the base popup creates its view. onViewCreated
 * then wires the tip list, button, title and disclaimer on the inflated layout. Pressing the
 * button dismisses the popup and reports the action.
 */
package com.evvolor.app.presentation.nutrition.view.foodie

import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.view.EvvolorPopup
import com.evvolor.app.presentation.nutrition.adapter.foodie.FoodieInfoAdapter
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.textParsing.TextParser

/**
 * FoodieCameraInfoDialog is a popup in which we explain the Foodie camera info tips
 */
@StabilityInferred(parameters = 0)
class FoodieCameraInfoDialog :
    EvvolorPopup(R.layout.foodie_camera_info_dialog) {

    override val segmentTag: ArrayList<String>? get() = FoodieFeature.segmentTag
    override var segmentName: String = "capture food"

    /**
     * Missing arguments or a missing FIRST_DISPLAY entry both give false, which selects the
     * non-initial keys.
     */
    private val isFirstDisplay get() = arguments?.getBoolean("FIRST_DISPLAY") ?: false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        popupTitle = Dictionary.get(getTitleKey())
        popupButtons = listOf(getButtonKey())
        // Looks up four keys suffixed 0 to 3 and joins their texts with the default
        // comma-and-space separator. For example, a first display reads
        // Foodie_init_camera_info_message_0 through Foodie_init_camera_info_message_3.
        val description = (0..3).joinToString {
            Dictionary.get((if (isFirstDisplay) "Foodie_init_camera_info_message_" else "Foodie_camera_info_message_") + it)
        }
        popupDescription = description
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter count of 4 matches the four message indexes used for the description.
        requireView().findViewById<RecyclerView>(R.id.rvInfoTips)
            .setAdapter(FoodieInfoAdapter(count = 4, isFirstDisplay))

        requireView().findViewById<DictionaryButton>(R.id.gotItButton).apply {
            setTextKey(getButtonKey())
            setOnClickListener {
                dismiss()
                reportPopupButton("accept popup")
            }
        }
        requireView().findViewById<DictionaryTextView>(R.id.title).apply {
            setTextKey(getTitleKey())
        }

        requireView().findViewById<DictionaryTextView>(R.id.disclaimer).apply {
            text = getDisclaimerParsedText()
        }
    }

    private fun getDisclaimerParsedText(): CharSequence {
        // Prefers the guide disclaimer key and falls back to the tooltip section text when that
        // key has no entry.
        val disclaimerString = Dictionary.getOrNull("Foodie_info_guide_description_disclaimer")
            ?: Dictionary.get("Foodie_disclaimer_tooltip_section_2")
        // Every asterisk is rewritten to *B before TextParser applies the markup, with a neutral_2
        // colour span passed alongside.
        return TextParser.parse(
            disclaimerString.replace("*", "*B"),
            ForegroundColorSpan(
                ResourcesCompat.getColor(
                    resources, R.color.neutral_2, null
                )
            )
        )
    }

    private fun getButtonKey(): String =
        if (isFirstDisplay) "Popup_init_got_it_button" else "Popup_got_it_button"

    private fun getTitleKey() =
        if (isFirstDisplay) "Foodie_init_camera_info_title" else "Foodie_camera_info_title_new"

    companion object
}
