/*
 * Builds a ListCustomIterator over this list, positioned at e.
 */
package com.evvolor.app.util

fun <E> List<E>.listCustomIterator(e: E?): ListCustomIterator<E> {
    return ListCustomIterator(this, e)
}
