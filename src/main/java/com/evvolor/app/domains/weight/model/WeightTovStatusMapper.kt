package com.evvolor.app.domains.weight.model

import com.evvolor.app.util.AppUtils
import com.evvolor.app.view.tov.TovModel
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightTOVTypeContent

/**
 * Costruisce la lista di TOV da mostrare: il contenuto con chiave randomizzata e, se prevista, la CTA.
 */
internal object WeightTovStatusMapper : (List<Any?>) -> List<TovModel> {
    /**
     * Index 0 falls back to WeightGeneralTips, index 1 to CTAWeightXMeals and index 2 to false.
     * The result holds one or two items, with the content first and the CTA second.
     */
    override fun invoke(data: List<Any?>): List<TovModel> {
        val content = data[0] as? WeightTOVTypeContent ?: WeightTOVTypeContent.WeightGeneralTips
        var cta = data[1] as? WeightTOVTypeContent ?: WeightTOVTypeContent.CTAWeightXMeals
        val userIsPremium = data[2] as? Boolean ?: false

        // contenuto + CTA
        val contents = arrayListOf(
            // Chiave randomizzata per il contenuto
            TovModel(
                mKey = AppUtils.randomizeKey(content.key),
                mRedirectTo = content.redirectTo,
                image = content.image,
                background = content.background
            )
        )

        // Aggiunge la CTA, salvo quando il flag è attivo e la CTA è CTAWeightXMeals.
        if (!userIsPremium || cta != WeightTOVTypeContent.CTAWeightXMeals) {
            // Unlike the content key, the CTA key is used without randomizing.
            contents.add(
                TovModel(
                    mKey = cta.key,
                    mRedirectTo = cta.redirectTo,
                    image = cta.image,
                    background = cta.background
                )
            )
        }

        // Returns a read-only copy of the working list.
        return contents.toList()
    }
}
