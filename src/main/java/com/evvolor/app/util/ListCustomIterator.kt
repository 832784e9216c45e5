/*
 * Walks a list both ways from a start element; next() and previous() move one shared cursor and
 * then read, so the first next() returns the element after the start.
 */
package com.evvolor.app.util

class ListCustomIterator<E>(
    private val list: List<E>,
    e: E?,
) : Iterator<E> {

    private var cursor: Int = 0

    init {
        e?.let {
            // A missing element gives index -1, coerced to 0; for [a, b, c] and b the cursor
            // starts at 1.
            cursor = list.indexOf(it).coerceAtLeast(0)
        }
    }

    override fun hasNext(): Boolean {
        return cursor + 1 < list.size
    }

    override fun next(): E {
        cursor++
        return current()
    }

    fun nextOrNull(): E? {
        return if (hasNext()) next()
        else null
    }

    fun hasPrevious(): Boolean {
        return cursor - 1 >= 0
    }

    fun previous(): E {
        cursor--
        return current()
    }

    fun previousOrNull(): E? {
        return if (hasPrevious()) previous()
        else null
    }

    fun current(): E {
        return list[cursor]
    }
}
