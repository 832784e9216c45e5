/*
 * Holds one medication dose report as a Room row, a Gson-mapped server object and an Android
 * Parcelable. Rows are keyed by medication id together with reported_for. Dosage amount and unit
 * are stored in EncryptionFloatField and EncryptionIntField wrappers, and plain Float and Int
 * properties sit in front of them. parse builds a list from a server JSONArray and takes a default
 * time from the tier when no time is given. writeToParcel and Creator must handle the fields in
 * the same order, with a 1/0 presence flag written before each nullable Int.
 */
package com.evvolor.medication.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.evvolor.core.utils.Utils
import com.evvolor.core.utils.encryption.EncryptionFloatField
import com.evvolor.core.utils.encryption.EncryptionIntField
import com.evvolor.core.utils.encryption.FieldEncryption
import org.json.JSONArray
import org.json.JSONException

/**
 * Because of the composite key, two reports for the same medication with the same reported_for
 * value map to the same row.
 */
@Entity(
    tableName = "medication_measurement_v2",
    primaryKeys = ["medication_id", "reported_for"]
)
/**
 * FieldEncryption supplies the Room type converters for the wrapper-typed dosage columns.
 */
@TypeConverters(FieldEncryption::class)
class MedicationMeasurement (
    @SerializedName("medication_id")
    @ColumnInfo(name="medication_id")
    var medicationId : Int = 0,

    @SerializedName("dosage_amount")
    @ColumnInfo(name="dosage_amount")
    var _dosageAmount: EncryptionFloatField = EncryptionFloatField(0f),

    @SerializedName("dosage_unit_id")
    @ColumnInfo(name="dosage_unit_id")
    var _dosageUnitId: EncryptionIntField = EncryptionIntField(0),

    @SerializedName("last_dosage_change")
    @ColumnInfo(name="last_dosage_change")
    var lastDosageChange : String? = null,

    @SerializedName("tier_id")
    @ColumnInfo(name="tier_id")
    var tierId : Int = 0,

    @SerializedName("time")
    @ColumnInfo(name="time")
    var time : String = "",

    @SerializedName("reported_for")
    @ColumnInfo(name="reported_for")
    var reportedFor : String = "",

    @SerializedName("reported_at")
    @ColumnInfo(name="reported_at")
    var reportedAt : String = "",

    @SerializedName("taken_at")
    @ColumnInfo(name="taken_at")
    var takenAt : String? = null,

    @SerializedName("status_id")
    @ColumnInfo(name="status_id")
    var status : Int = Status.Undefined.ordinal,

    @SerializedName("source_id")
    @Ignore
    var sourceId : Int? = 1,

    @SerializedName("form_id")
    @Ignore
    var formId : Int? = 0,

    @SerializedName("block_future_reporting")
    @Ignore
    var blockFutureReporting : Boolean = false,

    @SerializedName("day_index")
    @Ignore
    var dayIndex : Int? = 0,

    @SerializedName("default_schedule_type")
    @Ignore
    var defaultScheduleType : Int? = 0,

    @SerializedName("one_time_schedule_update")
    @ColumnInfo(name="one_time_schedule_update")
    var oneTimeScheduleUpdate : String? = null,

    @SerializedName("one_time_schedule_date_update")
    @ColumnInfo(name="one_time_schedule_date_update")
    var oneTimeScheduleDateUpdate : String? = null,

    @SerializedName("id")
    @ColumnInfo(name="server_id")
    var serverId : Int? = null
): Parcelable {

    // The setter builds a new wrapper instead of changing the existing one, so any code holding
    // the old _dosageAmount object keeps the old value.
    var dosageAmount: Float
        get() = _dosageAmount.floatValue()
        set(value) { _dosageAmount = EncryptionFloatField(value) }

    var dosageUnitId: Int
        get() = _dosageUnitId.intValue()
        set(value) { _dosageUnitId = EncryptionIntField(value) }

    // Reads values back in exactly the order writeToParcel writes them. Any change to one side
    // must be made to the other, or every later field will be read from the wrong position.
    class Creator : Parcelable.Creator<MedicationMeasurement> {
        override fun createFromParcel(parcel: Parcel): MedicationMeasurement {
            // Arguments are positional and follow the constructor's parameter order. A nullable
            // Int reads its flag first: 0 gives null, otherwise the next int is the value. For
            // example, sourceId 1 is written as [1, 1] and read back as 1.
            return MedicationMeasurement(
                parcel.readInt(),
                parcel.readParcelable(MedicationMeasurement::class.java.classLoader)!!,
                parcel.readParcelable(MedicationMeasurement::class.java.classLoader)!!,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
         * expects.
         */
        override fun newArray(size: Int) = arrayOfNulls<MedicationMeasurement>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MedicationMeasurement> = Creator()

        /**
         * Gives six tiers default times three hours apart, from 06:00 to 21:00.
         */
        private val tiersIdToTimes : Map<Int, String> = mapOf(
            1 to "06:00",
            2 to "09:00",
            3 to "12:00",
            4 to "15:00",
            5 to "18:00",
            6 to "21:00"
        )

        /**
         * An unknown tier gives an empty string. For example, tier 0, which optInt returns when
         * tier_id is missing, gives "".
         */
        private fun tiersIdToTimes(tierId : Int): String = tiersIdToTimes[tierId] ?: ""

        fun parse(array: JSONArray) : List<MedicationMeasurement> {
            return mutableListOf<MedicationMeasurement>().apply {
                try {
                    val size = array.length()
                    for (i in 0 until size) {
                        val obj = array.getJSONObject(i)
                        this.add(MedicationMeasurement().apply {
                            // The JSON "id" becomes serverId, which is stored in the server_id
                            // column and is not part of the primary key.
                            this.serverId = obj.getInt("id")
                            this.medicationId = obj.optInt("medication_id")
                            this.dosageAmount = obj.getDouble("dosage_amount").toFloat()
                            this.lastDosageChange = Utils.optString(obj, "last_dosage_change")
                            this.dosageUnitId = obj.getInt("dosage_unit_id")
                            // For example, tier_id 3 with time "null" gives "12:00". Because
                            // optString returns "" for a missing key, a missing time falls back to
                            // the tier time as well.
                            this.tierId = obj.optInt("tier_id")
                            // Fall back to the tier's default time when no usable time is given
                            this.time = obj.optString("time").takeIf { !it.isNullOrBlank() && obj.optString("time") != "null" } ?: tiersIdToTimes(obj.optInt("tier_id"))
                            this.reportedFor = obj.optString("reported_for")
                            this.reportedAt = obj.optString("reported_at")
                            this.takenAt = Utils.optString(obj, "taken_at")
                            this.status = obj.getInt("status_id")
                            this.oneTimeScheduleUpdate = Utils.optString(obj, "one_time_schedule_update")
                            this.oneTimeScheduleDateUpdate = Utils.optString(obj, "one_time_schedule_date_update")
                        })
                    }
                } catch (ex : JSONException) {
                    ex.printStackTrace()
                }
            }
        }

        enum class UpdateBy {
            ServerID,
            PrimaryKey
        }
    }

    // The status column stores the ordinal, so reordering these entries changes what already-saved
    // values mean. The constructor default is Undefined, which is ordinal 4.
    enum class Status {
        None,
        Taken,
        Skipped,
        Removed,
        Undefined;

        companion object {
            /**
             * An id outside 0..4, such as 7 or -1, maps to None and not to Undefined.
             */
            fun fromId(id : Int) = values().firstOrNull {
                it.ordinal == id
            } ?: None
        }
    }

    override fun describeContents() = 0
    // Non-null Strings such as time, reportedFor and reportedAt are written as they are, which is
    // why Creator can apply !! to them.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(this@MedicationMeasurement.medicationId)
            writeParcelable(this@MedicationMeasurement._dosageAmount, flags)
            writeParcelable(this@MedicationMeasurement._dosageUnitId, flags)
            writeString(this@MedicationMeasurement.lastDosageChange)
            writeInt(this@MedicationMeasurement.tierId)
            writeString(this@MedicationMeasurement.time)
            writeString(this@MedicationMeasurement.reportedFor)
            writeString(this@MedicationMeasurement.reportedAt)
            writeString(this@MedicationMeasurement.takenAt)
            writeInt(this@MedicationMeasurement.status)

            // The flag 1 is followed by the value, while a single 0 marks null. This keeps the
            // stream aligned for the fields read after it.
            this@MedicationMeasurement.sourceId?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            this@MedicationMeasurement.formId?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            // The boolean is written as 1 or 0, and Creator treats any nonzero int as true.
            writeInt(if (this@MedicationMeasurement.blockFutureReporting) 1 else 0)

            this@MedicationMeasurement.dayIndex?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            this@MedicationMeasurement.defaultScheduleType?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            writeString(this@MedicationMeasurement.oneTimeScheduleUpdate)
            writeString(this@MedicationMeasurement.oneTimeScheduleDateUpdate)

            // serverId is the last value written, matching the last argument Creator reads.
            this@MedicationMeasurement.serverId?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)
        }
    }
}
