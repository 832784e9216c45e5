/*
 * Contract for items that carry a mutable selection flag.
 */
package com.evvolor.mealslibrary.models

interface Selectable {

    var isSelected: Boolean
}
