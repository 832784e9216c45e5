/*
 * Picks a no-plan message type by comparing the weights of the first two measurements in the list.
 */
package com.evvolor.app.domains.weight.model

import com.evvolor.app.domains.weight.model.WeightViewModel.WeightMessageType
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightMessageType.NoPlanEqual
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightMessageType.NoPlanGain
import com.evvolor.app.domains.weight.model.WeightViewModel.WeightMessageType.NoPlanLoss
import com.evvolor.weightlib.model.MeasureWeight

internal object NoPlanTypeResolver : (List<MeasureWeight>) -> WeightMessageType {

    override fun invoke(it: List<MeasureWeight>): WeightMessageType {
        // The size check comes first so that it[1] is in range; a first weight below the second,
        // such as 70 against 72, gives NoPlanLoss, and equal weights give NoPlanEqual.
        return when {
            it.size <= 1 -> NoPlanEqual
            it[0].weight < it[1].weight -> NoPlanLoss
            it[0].weight > it[1].weight -> NoPlanGain
            else -> NoPlanEqual
        }
    }

}
