/*
 * Returns the first measurement in the list, or null when the list is empty.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.weightlib.model.MeasureWeight

internal object LatestWeightSelector : (List<MeasureWeight>) -> MeasureWeight? {

    override fun invoke(it: List<MeasureWeight>): MeasureWeight? {
        return it.firstOrNull()
    }

}
