/*
 * Converts the binary glucose measurement record used over GATT to and from
 * GlucoseMeasurementValue, using little-endian byte order. toValue reads a flags byte first. Its
 * bits decide which optional fields follow the fixed sequence number and base time. toGattData
 * derives the same flags from which fields are non-null and writes the fields in the same order.
 * Both directions hand the base time to the injected date-time converter. Each nibble and bit
 * mapping comes as a read/write pair that must stay in step: unknown codes decode to RESERVED, and
 * RESERVED values make encoding throw.
 */
package com.meldalio.bluecandy.service.glucose.glucosemeassurement

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataReaderLittleEndian
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.getBit0
import com.meldalio.binarydata.getBit1
import com.meldalio.binarydata.getBit2
import com.meldalio.binarydata.getBit3
import com.meldalio.binarydata.getBit4
import com.meldalio.binarydata.getBit5
import com.meldalio.binarydata.getBit6
import com.meldalio.binarydata.getBit7
import com.meldalio.binarydata.getUInt4High
import com.meldalio.binarydata.getUInt4Low
import com.meldalio.binarydata.littleEndian
import com.meldalio.binarydata.ofBits
import com.meldalio.binarydata.safeToUInt8
import com.meldalio.binarydata.setBit
import com.meldalio.binarydata.setUInt4High
import com.meldalio.binarydata.setUInt4Low
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverter
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterException
import com.meldalio.bluecandy.api.gatt.dataconverters.DateTime

internal class GlucoseMeasurementDataConverter(
    private val dateTimeDataConverter: DataConverter<DateTime>,
) : DataConverter<GlucoseMeasurementValue> {

    override fun toValue(dataReader: DataReader): GlucoseMeasurementValue {
        // Every multi-byte field here is little-endian, and this same reader object is passed to
        // the date-time converter, so both advance one shared position.
        val leReader = dataReader.littleEndian()

        val flags = leReader.readUInt8()
        val timeOffsetPresent = flags.getBit0()
        val glucoseConcentrationTypeAndSampleLocationPresent = flags.getBit1()
        // The unit bit is decoded even when no concentration follows, but it is only used when bit
        // 1 is set: set means MOL_PER_L, clear means KG_PER_L.
        val glucoseConcentrationUnit = flags.getBit2().toGlucoseConcentrationUnit()
        val sensorStatusAnnunciationPresent = flags.getBit3()
        // The context flag is only recorded, and no bytes are read for it here.
        val contextInformationFollows = flags.getBit4()

        val sequenceNumber = leReader.readUInt16()
        // The base time is consumed by the other converter and must sit between the sequence
        // number and the optional fields.
        val baseTime = dateTimeDataConverter.toValue(leReader)

        // Optional fields are read in a fixed order: time offset, then concentration with
        // type/location, then status. Skipping one whose flag is clear keeps the later reads
        // aligned.
        val timeOffset = timeOffsetPresent
            .takeIf { it }
            ?.let { leReader.readSInt16() }

        val glucoseConcentration = glucoseConcentrationTypeAndSampleLocationPresent.toGlucoseConcentration(
            glucoseConcentrationUnit,
            leReader,
        )

        val sensorStatusAnnunciation = sensorStatusAnnunciationPresent
            .takeIf { it }
            ?.let { leReader.toSensorStatusAnnunciation() }

        return GlucoseMeasurementValue(
            sequenceNumber = sequenceNumber,
            baseTime = baseTime,
            timeOffset = timeOffset,
            glucoseConcentration = glucoseConcentration,
            sensorStatusAnnunciation = sensorStatusAnnunciation,
            contextInformationFollows = contextInformationFollows,
        )
    }

    private fun Boolean.toGlucoseConcentrationUnit() = when (this) {
        true -> GlucoseConcentration.Unit.MOL_PER_L
        false -> GlucoseConcentration.Unit.KG_PER_L
    }

    /**
     * When present, this reads a two-byte SFLOAT and then one byte holding the type in its low
     * nibble and the sample location in its high nibble. For example, 0x21 gives type 0x1
     * CAPILLARY_WHOLE_BLOOD and location 0x2 ALTERNATE_SITE_TEST.
     */
    private fun Boolean.toGlucoseConcentration(unit: GlucoseConcentration.Unit, leReader: DataReaderLittleEndian) = when (this) {
        true -> {
            val concentration = leReader.readSFloatIEEE11073()
            val typeAndLocation = leReader.readUInt8()
            val type = typeAndLocation.getUInt4Low().toInt().toGlucoseConcentrationType()
            val sampleLocation = typeAndLocation.getUInt4High().toInt().toSampleLocation()
            GlucoseConcentration(
                value = concentration,
                unit = unit,
                type = type,
                sampleLocation = sampleLocation,
            )
        }

        false -> null
    }

    /**
     * Codes 0x0 and 0xB–0xF all become RESERVED, which drops the original code, so such a value
     * cannot be written back.
     */
    private fun Int.toGlucoseConcentrationType() = when (this) {
        0x1 -> GlucoseConcentration.Type.CAPILLARY_WHOLE_BLOOD
        0x2 -> GlucoseConcentration.Type.CAPILLARY_PLASMA
        0x3 -> GlucoseConcentration.Type.VENOUS_WHOLE_BLOOD
        0x4 -> GlucoseConcentration.Type.VENOUS_PLASMA
        0x5 -> GlucoseConcentration.Type.ARTERIAL_WHOLE_BLOOD
        0x6 -> GlucoseConcentration.Type.ARTERIAL_PLASMA
        0x7 -> GlucoseConcentration.Type.UNDETERMINED_WHOLE_BLOOD
        0x8 -> GlucoseConcentration.Type.UNDETERMINED_PLASMA
        0x9 -> GlucoseConcentration.Type.INTERSTITIAL_FLUID
        0xA -> GlucoseConcentration.Type.CONTROL_SOLUTION
        else -> GlucoseConcentration.Type.RESERVED
    }

    /**
     * Codes 0x0 and 0x5–0xE become RESERVED, while 0xF keeps its own constant.
     */
    private fun Int.toSampleLocation() = when (this) {
        0x1 -> GlucoseConcentration.SampleLocation.FINGER
        0x2 -> GlucoseConcentration.SampleLocation.ALTERNATE_SITE_TEST
        0x3 -> GlucoseConcentration.SampleLocation.EARLOBE
        0x4 -> GlucoseConcentration.SampleLocation.CONTROL_SOLUTION
        0xF -> GlucoseConcentration.SampleLocation.VALUE_NOT_AVAILABLE
        else -> GlucoseConcentration.SampleLocation.RESERVED
    }

    /**
     * This always consumes exactly two bytes, so two zero bytes give an empty set rather than
     * null. Bits 4–7 of the second byte all add the same RESERVED entry, so the set cannot tell
     * them apart.
     */
    private fun DataReaderLittleEndian.toSensorStatusAnnunciation() = mutableSetOf<SensorStatus>().apply {
        val flags1 = readUInt8()
        if (flags1.getBit0()) add(SensorStatus.BATTERY_LOW)
        if (flags1.getBit1()) add(SensorStatus.SENSOR_MALFUNCTION)
        if (flags1.getBit2()) add(SensorStatus.SAMPLE_SIZE_INSUFFICIENT)
        if (flags1.getBit3()) add(SensorStatus.STRIP_INSERTION_ERROR)
        if (flags1.getBit4()) add(SensorStatus.STRIP_TYPE_INCORRECT)
        if (flags1.getBit5()) add(SensorStatus.SENSOR_RESULT_TOO_HIGH)
        if (flags1.getBit6()) add(SensorStatus.SENSOR_RESULT_TOO_LOW)
        if (flags1.getBit7()) add(SensorStatus.SENSOR_TEMPERATURE_TOO_HIGH)

        val flags2 = readUInt8()
        if (flags2.getBit0()) add(SensorStatus.SENSOR_TEMPERATURE_TOO_LOW)
        if (flags2.getBit1()) add(SensorStatus.SENSOR_READ_INTERRUPTED)
        if (flags2.getBit2()) add(SensorStatus.GENERAL_DEVICE_FAULT)
        if (flags2.getBit3()) add(SensorStatus.TIME_FAULT)
        if (flags2.getBit4()) add(SensorStatus.RESERVED)
        if (flags2.getBit5()) add(SensorStatus.RESERVED)
        if (flags2.getBit6()) add(SensorStatus.RESERVED)
        if (flags2.getBit7()) add(SensorStatus.RESERVED)
    }

    /**
     * Every write must mirror the read order in toValue, or a round trip misreads every later
     * field.
     */
    override fun toGattData(dataWriter: DataWriter, value: GlucoseMeasurementValue) {
        val leWriter = dataWriter.littleEndian()

        // The arguments follow the order of bits 0 to 4 that toValue tests. An empty status set
        // still counts as present here.
        val flags = UByte.ofBits(
            (value.timeOffset != null),
            (value.glucoseConcentration != null),
            getGlucoseConcentrationUnitFlag(value),
            (value.sensorStatusAnnunciation != null),
            value.contextInformationFollows,
        )

        leWriter.writeUInt8(flags)
        leWriter.writeUInt16(value.sequenceNumber)
        // This is written after the sequence number and before the optional fields, matching the
        // read side.
        dateTimeDataConverter.toGattData(dataWriter, value.baseTime)

        value.timeOffset?.let { leWriter.writeSInt16(it) }

        value.glucoseConcentration?.let {
            leWriter.writeSFloatIEEE11073(it.value)

            // The type goes into the low nibble and the location into the high one, so
            // CAPILLARY_PLASMA (0x2) at FINGER (0x1) gives 0x12. A RESERVED type or location
            // throws here, after the earlier fields have already been written.
            val typeAndLocation = 0u.toUByte().setUInt4Low(
                it.type.toData().safeToUInt8(),
            ).setUInt4High(
                it.sampleLocation.toData().safeToUInt8(),
            )
            leWriter.writeUInt8(typeAndLocation)
        }

        value.sensorStatusAnnunciation?.let {
            leWriter.writeSensorStatusAnnunciation(it)
        }
    }

    /**
     * Without a concentration the unit bit is written clear. toValue reads that back as KG_PER_L
     * but never uses it, because bit 1 is also clear.
     */
    private fun getGlucoseConcentrationUnitFlag(value: GlucoseMeasurementValue): Boolean {
        value.glucoseConcentration?.let {
            when (value.glucoseConcentration.unit) {
                GlucoseConcentration.Unit.KG_PER_L -> return false
                GlucoseConcentration.Unit.MOL_PER_L -> return true
            }
        }
        return false
    }

    /**
     * This is the inverse of toGlucoseConcentrationType for codes 0x1–0xA. Only RESERVED reaches
     * the exception branch, because its wire code was not kept.
     */
    private fun GlucoseConcentration.Type.toData() = when (this) {
        GlucoseConcentration.Type.CAPILLARY_WHOLE_BLOOD -> 0x1
        GlucoseConcentration.Type.CAPILLARY_PLASMA -> 0x2
        GlucoseConcentration.Type.VENOUS_WHOLE_BLOOD -> 0x3
        GlucoseConcentration.Type.VENOUS_PLASMA -> 0x4
        GlucoseConcentration.Type.ARTERIAL_WHOLE_BLOOD -> 0x5
        GlucoseConcentration.Type.ARTERIAL_PLASMA -> 0x6
        GlucoseConcentration.Type.UNDETERMINED_WHOLE_BLOOD -> 0x7
        GlucoseConcentration.Type.UNDETERMINED_PLASMA -> 0x8
        GlucoseConcentration.Type.INTERSTITIAL_FLUID -> 0x9
        GlucoseConcentration.Type.CONTROL_SOLUTION -> 0xA
        else -> throw DataConverterException(
            "Cannot convert GlucoseConcentration.Type to data: $this" +
                    "\nIf you are trying to use a RESERVED value, please define a new meaningful enum value for it first"
        )
    }

    /**
     * This is the inverse of toSampleLocation, and only RESERVED reaches the exception branch.
     */
    private fun GlucoseConcentration.SampleLocation.toData() = when (this) {
        GlucoseConcentration.SampleLocation.FINGER -> 0x1
        GlucoseConcentration.SampleLocation.ALTERNATE_SITE_TEST -> 0x2
        GlucoseConcentration.SampleLocation.EARLOBE -> 0x3
        GlucoseConcentration.SampleLocation.CONTROL_SOLUTION -> 0x4
        GlucoseConcentration.SampleLocation.VALUE_NOT_AVAILABLE -> 0xF
        else -> throw DataConverterException(
            "Cannot convert GlucoseConcentration.SampleLocation to data: $this" +
                    "\nIf you are trying to use a RESERVED value, please define a new meaningful enum value for it first"
        )
    }

    /**
     * Two bytes are always written, even for an empty set, matching the two bytes toValue reads
     * when flag bit 3 is set. For example, {BATTERY_LOW, TIME_FAULT} sets bit 0 of the first byte
     * and bit 3 of the second.
     */
    private fun DataWriter.writeSensorStatusAnnunciation(sensorStatusAnnunciation: Set<SensorStatus>) {
        var flags1: UByte = 0u
        var flags2: UByte = 0u

        // A RESERVED entry throws, so a set decoded with any of bits 4–7 of the second byte set
        // cannot be re-encoded.
        for (status in sensorStatusAnnunciation) {
            when (status) {
                SensorStatus.BATTERY_LOW -> flags1 = flags1.setBit(0)
                SensorStatus.SENSOR_MALFUNCTION -> flags1 = flags1.setBit(1)
                SensorStatus.SAMPLE_SIZE_INSUFFICIENT -> flags1 = flags1.setBit(2)
                SensorStatus.STRIP_INSERTION_ERROR -> flags1 = flags1.setBit(3)
                SensorStatus.STRIP_TYPE_INCORRECT -> flags1 = flags1.setBit(4)
                SensorStatus.SENSOR_RESULT_TOO_HIGH -> flags1 = flags1.setBit(5)
                SensorStatus.SENSOR_RESULT_TOO_LOW -> flags1 = flags1.setBit(6)
                SensorStatus.SENSOR_TEMPERATURE_TOO_HIGH -> flags1 = flags1.setBit(7)
                SensorStatus.SENSOR_TEMPERATURE_TOO_LOW -> flags2 = flags2.setBit(0)
                SensorStatus.SENSOR_READ_INTERRUPTED -> flags2 = flags2.setBit(1)
                SensorStatus.GENERAL_DEVICE_FAULT -> flags2 = flags2.setBit(2)
                SensorStatus.TIME_FAULT -> flags2 = flags2.setBit(3)
                else -> throw DataConverterException(
                    "Cannot convert SensorStatus to data: $status" +
                            "\nIf you are trying to use a RESERVED value, please define a new meaningful enum value for it first"
                )
            }
        }
        writeUInt8(flags1)
        writeUInt8(flags2)
    }
}
