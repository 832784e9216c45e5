/*
 * Merges several LiveData sources into one value. After every source has emitted at least once,
 * each further emission recomputes the value from the latest value of every source, kept in source
 * order.
 */
package com.evvolor.app.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

class CombinedLiveData<R>(liveDatas: List<LiveData<*>>, private val combine: (List<Any?>) -> R) :
    MediatorLiveData<R>() {
    constructor(vararg liveData: LiveData<*>, combine: (List<Any?>) -> R) : this(
        liveData.toList(),
        combine
    )

    var liveDatas = liveDatas
        private set
    private val datas: MutableList<Any?> = MutableList(liveDatas.size) { null }
    private var hasAnswers: Int = 0
    private val answered = BooleanArray(liveDatas.size)

    init {
        liveDatas.forEachIndexed { index, liveData ->
            addSource(liveData) {
                datas[index] = it
                // Counts distinct sources that have emitted at least once.
                if (!answered[index]) {
                    answered[index] = true
                    hasAnswers++
                }
                // With three sources, the first two emissions set nothing; the third and every
                // later one calls combine.
                if (hasAnswers >= liveDatas.size) value = this.combine(datas)
            }
        }
    }
}
