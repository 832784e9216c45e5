package com.meldalio.bluecandy.service.glucose.glucosemeassurement

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.getBit0
import com.meldalio.binarydata.getBit1
import com.meldalio.binarydata.getBit7
import com.meldalio.binarydata.littleEndian
import com.meldalio.binarydata.ofBits
import com.meldalio.binarydata.safeToUInt8
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverter
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterException

/**
 * Converts a glucose measurement context: flags, sequence number, then the optional fields in
 * flag order. Only the fields up to the meal are read; the ones after it are left in the reader.
 */
internal class GlucoseMeasurementContextDataConverter : DataConverter<GlucoseMeasurementContext> {

    override fun toValue(dataReader: DataReader): GlucoseMeasurementContext {
        val leReader = dataReader.littleEndian()

        val flags = leReader.readUInt8()
        val carbohydratePresent = flags.getBit0()
        val mealPresent = flags.getBit1()
        val extendedFlagsPresent = flags.getBit7()

        val sequenceNumber = leReader.readUInt16()

        // Extended flags come right after the sequence number; no bits of them are defined.
        if (extendedFlagsPresent) leReader.readUInt8()

        // Carbohydrate ID and the SFLOAT carbohydrate amount come before the meal.
        if (carbohydratePresent) {
            leReader.readUInt8()
            leReader.readSFloatIEEE11073()
        }

        val meal = mealPresent
            .takeIf { it }
            ?.let { leReader.readUInt8().toInt().toMeal() }

        return GlucoseMeasurementContext(
            sequenceNumber = sequenceNumber,
            meal = meal,
        )
    }

    /**
     * Unknown codes, including 0, become RESERVED.
     */
    private fun Int.toMeal() = when (this) {
        0x1 -> GlucoseMeasurementContext.Meal.BEFORE_MEAL
        0x2 -> GlucoseMeasurementContext.Meal.AFTER_MEAL
        0x3 -> GlucoseMeasurementContext.Meal.FASTING
        0x4 -> GlucoseMeasurementContext.Meal.CASUAL
        0x5 -> GlucoseMeasurementContext.Meal.BEDTIME
        else -> GlucoseMeasurementContext.Meal.RESERVED
    }

    override fun toGattData(dataWriter: DataWriter, value: GlucoseMeasurementContext) {
        val leWriter = dataWriter.littleEndian()

        // Bit 1 (meal present) is the only flag written.
        leWriter.writeUInt8(UByte.ofBits(false, value.meal != null))
        leWriter.writeUInt16(value.sequenceNumber)
        value.meal?.let { leWriter.writeUInt8(it.toData().safeToUInt8()) }
    }

    /**
     * RESERVED has no code, so writing it throws.
     */
    private fun GlucoseMeasurementContext.Meal.toData() = when (this) {
        GlucoseMeasurementContext.Meal.BEFORE_MEAL -> 0x1
        GlucoseMeasurementContext.Meal.AFTER_MEAL -> 0x2
        GlucoseMeasurementContext.Meal.FASTING -> 0x3
        GlucoseMeasurementContext.Meal.CASUAL -> 0x4
        GlucoseMeasurementContext.Meal.BEDTIME -> 0x5
        else -> throw DataConverterException(
            "Cannot convert GlucoseMeasurementContext.Meal to data: $this" +
                    "\nIf you are trying to use a RESERVED value, please define a new meaningful enum value for it first"
        )
    }
}
