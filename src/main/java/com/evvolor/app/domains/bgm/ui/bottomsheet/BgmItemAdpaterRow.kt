/*
 * Wraps one BgmMeasurement as a row of the BgmAdapterItem list; its item type is always Item,
 * which tells it apart from headers.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import androidx.compose.runtime.internal.StabilityInferred
import com.evvolor.bgm.models.BgmMeasurement

@StabilityInferred(parameters = 0)
class BgmItemAdpaterRow(val bgmMeasurement: BgmMeasurement) : BgmAdapterItem {

    override val itemType: BgmAdapterItem.ItemType
        get(){
            return BgmAdapterItem.ItemType.Item
        }


}
