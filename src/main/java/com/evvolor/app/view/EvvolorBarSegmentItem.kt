/*
 * Holds the data for one popup request. Equality and hashing cover all four fields, so two items
 * with the same key, name, itemName and tag compare equal.
 */
package com.evvolor.app.view

import java.util.ArrayList

class EvvolorBarSegmentItem(
        val textKey: String,
        val name: String,
        val itemName: String?,
        val tag: ArrayList<String>?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is EvvolorBarSegmentItem) return false

        if (textKey != other.textKey) return false
        if (name != other.name) return false
        if (itemName != other.itemName) return false
        // tag is compared by list content, so element order matters and two null tags are equal.
        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = textKey.hashCode()
        result = 31 * result + name.hashCode()
        // A null itemName or tag adds 0, which keeps the hash consistent with equals.
        result = 31 * result + (itemName?.hashCode() ?: 0)
        result = 31 * result + (tag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EvvolorBarSegmentItem(textKey=$textKey, name=$name, itemName=$itemName, tag=$tag)"
    }
}
