/*
 * Wraps the core library's GATT access in typed Rx calls, where a characteristic or descriptor
 * specification names both the attribute and the value type its data converter handles. Each read,
 * write or observe looks up a converter for the spec's value type, resolves the attribute through
 * the base protocol, and converts between raw GATT data and typed values. The protected overloads
 * and extension forms all funnel into the four private typed methods. init must run before any of
 * these calls, since it supplies the converter factory and also links this protocol to disconnect
 * events.
 */
package com.meldalio.bluecandy.core.gatt.protocol

import com.meldalio.binarydata.DataWriter
import com.meldalio.bluecandy.api.gatt.access.GattAccess
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterFactory
import com.meldalio.bluecandy.api.gatt.specification.CharacteristicSpecification
import com.meldalio.bluecandy.api.gatt.specification.DescriptorSpecification
import com.meldalio.bluecandy.api.gatt.specification.ServiceDefinition
import com.meldalio.bluecandy.api.gatt.specification.TypedCharacteristicSpecification
import com.meldalio.bluecandy.api.gatt.specification.TypedDescriptorSpecification
import com.meldalio.bluecandy.core.gatt.internal.access.Characteristic
import com.meldalio.bluecandy.core.gatt.internal.access.Descriptor
import rx.Completable
import rx.Observable
import rx.Single

/**
 * Subclasses get typed read, write and observe helpers and a hook that runs on each disconnect.
 */
abstract class Protocol<TDefinition : ServiceDefinition>(definition: TDefinition) : com.meldalio.bluecandy.api.gatt.protocol.Protocol<TDefinition>(definition) {

    /**
     * Final so that the disconnect subscription is always set up. The access passed in must be the
     * core internal GattAccess, or the cast throws ClassCastException.
     */
    final override fun init(gattAccess: GattAccess, dataConverterFactory: DataConverterFactory) {
        super.init(gattAccess, dataConverterFactory)
        (gattAccess as com.meldalio.bluecandy.core.gatt.internal.access.GattAccess)
            .onDisconnected
            .subscribe { onDisconnected() }
    }

    /**
     * Invoked once for each emission of the access object's onDisconnected stream.
     */
    protected open fun onDisconnected() {
        // override if needed
    }

    /**
     * The converter is chosen by the spec's valueType at call time. Each raw read result is mapped
     * to a typed value, so a conversion exception reaches the subscriber as the Single's error.
     */
    private fun <TValue : Any> readRx(specification: TypedCharacteristicSpecification<TValue>): Single<TValue> {
        val dataConverter = dataConverterFactory.get(specification.valueType)
        return getCharacteristicInternal(specification)
            .readRx()
            .map { dataConverter.toValue(it) }
    }

    /**
     * The value is encoded into a DataWriter at call time, before anyone subscribes. So an
     * exception from toGattData is thrown by this call rather than delivered as a Completable
     * error.
     */
    private fun <TValue : Any> writeRx(specification: TypedCharacteristicSpecification<TValue>, data: TValue): Completable {
        val dataConverter = dataConverterFactory.get(specification.valueType)
        val dataWriter = DataWriter()
        dataConverter.toGattData(dataWriter, data)
        return getCharacteristicInternal(specification)
            .writeRx(dataWriter)
    }

    /**
     * Same as the characteristic write, but resolves a descriptor.
     */
    private fun <TValue : Any> writeRx(specification: TypedDescriptorSpecification<TValue>, data: TValue): Completable {
        val dataConverter = dataConverterFactory.get(specification.valueType)
        val dataWriter = DataWriter()
        dataConverter.toGattData(dataWriter, data)
        return getDescriptorInternal(specification)
            .writeRx(dataWriter)
    }

    /**
     * Every raw change notification is converted, so one bad payload ends the stream with an
     * error.
     */
    private fun <TValue : Any> observeChangesRx(specification: TypedCharacteristicSpecification<TValue>): Observable<TValue> {
        val dataConverter = dataConverterFactory.get(specification.valueType)
        return getCharacteristicInternal(specification)
            .observeChangesRx()
            .map { dataConverter.toValue(it) }
    }

    /**
     * The cast sends the call to the private overload that takes the typed spec. The constraint
     * already guarantees that the argument has that type.
     */
    protected fun <TValue : Any, TCharacteristic> readRx(
        specification: TCharacteristic
    ): Single<TValue> where TCharacteristic : CharacteristicSpecification,
                            TCharacteristic : TypedCharacteristicSpecification<TValue> =
        readRx(specification as TypedCharacteristicSpecification<TValue>)

    protected fun <TValue : Any, TCharacteristic> writeRx(
        specification: TCharacteristic,
        value: TValue
    ): Completable where TCharacteristic : CharacteristicSpecification,
                         TCharacteristic : TypedCharacteristicSpecification<TValue> =
        writeRx(specification as TypedCharacteristicSpecification<TValue>, value)

    protected fun <TValue : Any, TDescriptor> writeRx(
        specification: TDescriptor,
        value: TValue
    ): Completable where TDescriptor : DescriptorSpecification,
                         TDescriptor : TypedDescriptorSpecification<TValue> =
        writeRx(specification as TypedDescriptorSpecification<TValue>, value)

    protected fun <TValue : Any, TCharacteristic> observeChangesRx(
        specification: TCharacteristic
    ): Observable<TValue> where TCharacteristic : CharacteristicSpecification,
                                TCharacteristic : TypedCharacteristicSpecification<TValue> =
        observeChangesRx(specification as TypedCharacteristicSpecification<TValue>)

    /**
     * Reads the wrapped spec directly without checking presence. Use ifPresentRx where the
     * characteristic may be absent.
     */
    protected fun <TValue : Any, TCharacteristic> readRx(characteristic: ServiceDefinition.OptionalCharacteristic<TCharacteristic>): Single<TValue>
            where TCharacteristic : CharacteristicSpecification,
                  TCharacteristic : TypedCharacteristicSpecification<TValue> =
        readRx(characteristic.characteristic as TypedCharacteristicSpecification<TValue>)

    protected fun <TValue : Any, TCharacteristic> ifPresentRx(
        characteristic: ServiceDefinition.OptionalCharacteristic<TCharacteristic>,
        presentAction: TCharacteristic.() -> Unit
    ) where TCharacteristic : CharacteristicSpecification,
            TCharacteristic : TypedCharacteristicSpecification<TValue> =
        ifPresentRx(characteristic, presentAction, {})

    /**
     * Presence means the base protocol finds the characteristic, that is, getCharacteristicOrNull
     * is non-null. Exactly one of the two actions runs, synchronously, and the spec is passed as
     * the receiver of presentAction.
     */
    protected fun <TValue : Any, TCharacteristic> ifPresentRx(
        characteristic: ServiceDefinition.OptionalCharacteristic<TCharacteristic>,
        presentAction: TCharacteristic.() -> Unit,
        notPresentAction: () -> Unit
    ) where TCharacteristic : CharacteristicSpecification,
            TCharacteristic : TypedCharacteristicSpecification<TValue> =
        if (getCharacteristicOrNull(characteristic.characteristic) != null)
            presentAction(characteristic.characteristic)
        else
            notPresentAction()

    /**
     * Extension forms of the calls above, e.g. spec.observeChangesRx() or
     * spec.configuration.writeRx(value).
     */
    @JvmName("observeChangesRxOfSpecification")
    protected fun <TValue : Any> TypedCharacteristicSpecification<TValue>.observeChangesRx(): Observable<TValue> =
        observeChangesRx(this)

    /**
     * The JvmName is needed because this extension and the private writeRx erase to the same JVM
     * signature, (TypedCharacteristicSpecification, Object).
     */
    @JvmName("writeRxOfSpecification")
    protected fun <TValue : Any> TypedCharacteristicSpecification<TValue>.writeRx(value: TValue): Completable =
        writeRx(this, value)

    @JvmName("writeRxOfDescriptorSpecification")
    protected fun <TValue : Any> TypedDescriptorSpecification<TValue>.writeRx(value: TValue): Completable =
        writeRx(this, value)

    @JvmName("ifPresentRxOfCharacteristic")
    protected fun <TValue : Any, TCharacteristic> ServiceDefinition.OptionalCharacteristic<TCharacteristic>.ifPresentRx(
        presentAction: TCharacteristic.() -> Unit
    ) where TCharacteristic : CharacteristicSpecification,
            TCharacteristic : TypedCharacteristicSpecification<TValue> =
        ifPresentRx(this, presentAction, {})

    /**
     * The cast to the internal Characteristic exposes the raw-data readRx, writeRx and
     * observeChangesRx used above.
     */
    private fun <TValue : Any> getCharacteristicInternal(specification: TypedCharacteristicSpecification<TValue>): Characteristic =
        super.getCharacteristic(specification) as Characteristic

    private fun <TValue : Any> getDescriptorInternal(specification: TypedDescriptorSpecification<TValue>): Descriptor =
        super.getDescriptor(specification) as Descriptor
}
