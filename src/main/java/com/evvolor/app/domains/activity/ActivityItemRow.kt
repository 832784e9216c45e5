/*
 * Holds one selectable row for choosing a manual activity, built either from a known type or from
 * a user-entered name. The private no-argument constructor sets the defaults that both public
 * constructors start from. Only selected can be changed from outside.
 */
package com.evvolor.app.domains.activity

import com.evvolor.activityrecognition.dailyActivity.manual.ManualActivityType

class ActivityItemRow private constructor() {
    var text: String = ""
        private set
    var manualActivityType: ManualActivityType = ManualActivityType.other
        private set
    var image: Int = 0
        private set
    var selected: Boolean = false
    var isCustom: Boolean = false
        private set

    /**
     * Text and icon come from the type's dictionary label and drawable, and the row starts
     * unselected.
     */
    constructor(manualActivityType: ManualActivityType) : this() {
        this.manualActivityType = manualActivityType
        text = manualActivityType.getLocalizedName()
        image = manualActivityType.getDrawableByType()
    }

    // A user-named activity, shown with the generic icon and preselected
    constructor(customName: String) : this() {
        text = customName
        image = ManualActivityType.other.getDrawableByType()
        selected = true
        isCustom = true
    }
}
