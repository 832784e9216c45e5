/*
 * Marks each list entry as either a header row or an item row.
 */
package com.evvolor.app.domains.bgm.ui.bottomsheet

interface BgmAdapterItem {
    enum class ItemType {
        Header, Item
    }
    val itemType: BgmAdapterItem.ItemType
}
