/*
 * Declares the Glucose GATT service layout: the service UUID and four characteristics. Each
 * characteristic is built from its short-form UUID converted by GattUuidConverter, its owning
 * service, the Kotlin class its bytes convert to, and whether it is mandatory or optional. Each
 * property is delegated to characteristic(...), which takes that specification. The feature
 * characteristic is private; the other three are public.
 */
package com.meldalio.bluecandy.service.glucose

import com.meldalio.bluecandy.api.gatt.GattUuidConverter
import com.meldalio.bluecandy.api.gatt.dataconverters.UnspecifiedValue
import com.meldalio.bluecandy.api.gatt.specification.NotifiableCharacteristicSpecification
import com.meldalio.bluecandy.api.gatt.specification.NotifyWritableCharacteristicSpecification
import com.meldalio.bluecandy.api.gatt.specification.ReadableCharacteristicSpecification
import com.meldalio.bluecandy.api.gatt.specification.Requirement
import com.meldalio.bluecandy.api.gatt.specification.ServiceSpecification
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementContext
import com.meldalio.bluecandy.service.glucose.glucosemeassurement.GlucoseMeasurementValue
import com.meldalio.bluecandy.service.glucose.racp.RacpValue

public object GlucoseService : ServiceSpecification("0x1808") {
    /**
     * This is the mandatory notifiable characteristic, and its payloads are typed as
     * GlucoseMeasurementValue.
     */
    public val glucoseMeasurement: NotifiableCharacteristicSpecification<GlucoseMeasurementValue> by characteristic(
        NotifiableCharacteristicSpecification(
            GattUuidConverter.toUuid("0x2A18"),
            this,
            GlucoseMeasurementValue::class,
            Requirement.MANDATORY
        )
    )

    /**
     * It is marked OPTIONAL, so a device may lack the context characteristic and callers must
     * handle its absence.
     */
    public val glucoseMeasurementContext: NotifiableCharacteristicSpecification<GlucoseMeasurementContext> by characteristic(
        NotifiableCharacteristicSpecification(
            GattUuidConverter.toUuid("0x2A34"),
            this,
            GlucoseMeasurementContext::class,
            Requirement.OPTIONAL
        )
    )

    /**
     * It is private and typed as UnspecifiedValue, yet still listed as MANDATORY.
     */
    private val glucoseFeature: ReadableCharacteristicSpecification<UnspecifiedValue> by characteristic(
        ReadableCharacteristicSpecification(
            GattUuidConverter.toUuid("0x2A51"),
        this,
        UnspecifiedValue::class,
        Requirement.MANDATORY
        )
    )

    /**
     * It is both notifiable and writable, so RacpValue serves as written requests and as received
     * responses.
     */
    public val recordAccessControlPoint: NotifyWritableCharacteristicSpecification<RacpValue> by characteristic(
        NotifyWritableCharacteristicSpecification(
            GattUuidConverter.toUuid("0x2A52"),
            this,
            RacpValue::class,
            Requirement.MANDATORY
        )
    )
}
