/*
 * Removes every null-valued entry from a Properties map in place.
 */
package com.evvolor.analytics.extensions

import com.segment.analytics.Properties

internal fun Properties.removeNullValues() {
    // The filter makes a separate map first, so the removals do not change the map being iterated.
    this.filter { it.value == null }.forEach { this.remove(it.key) }
}
