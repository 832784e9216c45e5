package co.dalnorex.terra.enums

import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field

/** The Google Fit data a Terra user can subscribe to, each with the field that carries its value. */
enum class DataTypes(val dataType: DataType, private val field: Field) {
    STEPS(DataType.TYPE_STEP_COUNT_DELTA, Field.FIELD_STEPS),
    HEART_RATE(DataType.TYPE_HEART_RATE_BPM, Field.FIELD_BPM),
    CALORIES(DataType.TYPE_CALORIES_EXPENDED, Field.FIELD_CALORIES),
    DISTANCE(DataType.TYPE_DISTANCE_DELTA, Field.FIELD_DISTANCE);

    /** Preference key of the epoch second up to which updates of this type were delivered. */
    fun correspondingUpdateKey(): String = "co.dalnorex.update.${name.lowercase()}"

    fun correspondingFields(dataPoint: DataPoint): Double {
        val value = dataPoint.getValue(field)
        return if (value.format == Field.FORMAT_INT32) value.asInt().toDouble() else value.asFloat().toDouble()
    }

    companion object {
        fun fromGoogleFitDataType(dataType: DataType): DataTypes? = values().firstOrNull { it.dataType == dataType }
    }
}
