/*
 * Marks a header row holding a title string in the BgmAdapterItem list, and always reports the
 * Header item type.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 0)
class BgmHeader(val header: String) : BgmAdapterItem {
    override val itemType: BgmAdapterItem.ItemType
        get(){
            return BgmAdapterItem.ItemType.Header
        }
}
