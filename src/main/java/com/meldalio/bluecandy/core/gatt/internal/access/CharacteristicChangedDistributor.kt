/*
 * Delivers characteristic-changed notifications to per-characteristic Rx streams. Each incoming
 * value is wrapped in an action and sent through the shared ActionQueue, so its delivery is
 * ordered with the other queued GATT actions. Streams are created lazily by getObservable, and
 * dispose completes and forgets all of them.
 */
package com.meldalio.bluecandy.core.gatt.internal.access

import com.meldalio.binarydata.DataReader
import com.meldalio.bluecandy.core.gatt.internal.actions.Action
import com.meldalio.bluecandy.core.gatt.internal.actions.ActionQueue
import java.util.concurrent.ConcurrentHashMap
import rx.Observable
import rx.subjects.PublishSubject

internal class CharacteristicChangedDistributor(
    private val actionQueue: ActionQueue
) {
    private val characteristicChangedSubjects =
        ConcurrentHashMap<com.meldalio.bluecandy.api.gatt.access.Characteristic.Id, CharacteristicChangedSubject>()

    /**
     * Only enqueues the value here. Subscribers receive it later, when the queue runs the action.
     */
    fun next(
        characteristicId: com.meldalio.bluecandy.api.gatt.access.Characteristic.Id,
        dataReader: DataReader
    ) {
        actionQueue.enqueue(ReportCharacteristicChangedAction(characteristicId, dataReader))
    }

    /**
     * Repeated calls for the same id return the same underlying subject's stream, creating it on
     * first use.
     */
    fun getObservable(
        characteristicId: com.meldalio.bluecandy.api.gatt.access.Characteristic.Id
    ): Observable<DataReader> = characteristicChangedSubjects
        .getOrPut(characteristicId, ::CharacteristicChangedSubject)
        .observable

    /**
     * After dispose, a later getObservable call creates a fresh, uncompleted subject.
     */
    fun dispose() {
        for (subject in characteristicChangedSubjects.values) {
            subject.complete()
        }
        characteristicChangedSubjects.clear()
    }

    private class CharacteristicChangedSubject {
        /**
         * toSerialized keeps onNext and onCompleted calls arriving from different threads from
         * overlapping.
         */
        private val subject = PublishSubject.create<DataReader>().toSerialized()

        /**
         * asObservable hides the subject so callers can only subscribe, not emit.
         */
        val observable = subject.asObservable()!!

        fun next(dataReader: DataReader) = subject.onNext(dataReader)

        fun complete() = subject.onCompleted()
    }

    private inner class ReportCharacteristicChangedAction(
        private val characteristicId: com.meldalio.bluecandy.api.gatt.access.Characteristic.Id,
        private val dataReader: DataReader
    ) : Action() {

        /**
         * If no stream was ever requested for this id, the value is dropped. The action still
         * succeeds either way, so the queue moves on.
         */
        override fun onRun() {
            characteristicChangedSubjects[characteristicId]
                ?.next(dataReader)
            succeed()
        }
    }
}
