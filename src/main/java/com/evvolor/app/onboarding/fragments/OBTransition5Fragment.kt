/*
 * Fills the shared transition-3 layout with the fifth transition's image, title and subtitle keys,
 * and sets the confirm button's text.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBBaseTransition3Fragment
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton

class OBTransition5Fragment : OBBaseTransition3Fragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn)
            .apply {
                // Set to a resolved Dictionary string, not a key.
                text = Dictionary.get("OB_T5_next_button")
            }
        // The base class takes title and subtitle as Dictionary keys together with the drawable.
        setUiComponents(
            image = R.drawable.ob_t_5_restore_original_image,
            title = "OB_T5_title",
            subTitle = "OB_T5_subtitle"
        )
    }
}
