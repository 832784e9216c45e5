/*
 * Represents one logged meal in three forms: a row of the meals table through Room, a JSON object
 * through Gson, and a Parcelable passed between Android components. The nested converter stores
 * the Food list in a single column as a JSON string and rebuilds the list on load. writeToParcel
 * and createFromParcel must keep the same field order.
 */
package com.evvolor.mealslibrary.models

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.ProvidedTypeConverter
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * Room columns and Gson keys mostly match. The exception is the latitude and longitude columns,
 * which hold the encrypt_latitude and encrypt_longitude JSON values, while the plain JSON
 * coordinates land in the ignored Double fields below.
 */
@Entity(tableName = "meals")
@TypeConverters(value = [Meal.ExtraDataConverter::class])
data class Meal (
    @ColumnInfo(name = "_id")
    @SerializedName("_id")
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0,

    @ColumnInfo(name = "food_items")
    @SerializedName("food_items")
    var foodItems: List<Food> = ArrayList(),

    @ColumnInfo(name = "server_id")
    @SerializedName("server_id")
    var serverId: Int? = null,

    @ColumnInfo(name = "date")
    @SerializedName("date")
    var date: String? = null,

    @ColumnInfo(name = "reported_at")
    @SerializedName("reported_at")
    var reportedAt: String? = null,

    @ColumnInfo(name = "reported_for")
    @SerializedName("reported_for")
    var reportedFor: String? = null,

    @ColumnInfo(name = "foodie_image")
    @SerializedName("foodie_image")
    var image: String? = null,

    @ColumnInfo(name = "type")
    @SerializedName("type")
    var type: Int = 0,

    @ColumnInfo(name = "latitude")
    @SerializedName("encrypt_latitude")
    var encryptLatitude: String? = null,

    @ColumnInfo(name = "longitude")
    @SerializedName("encrypt_longitude")
    var encryptLongitude: String? = null,

    @ColumnInfo(name = "synced", defaultValue = "1")
    @SerializedName("synced")
    var synced: Int = 1,

    @Ignore
    @SerializedName("status")
    var status: Int? = null,

    @Ignore
    @SerializedName("second_option")
    var second_option: Int? = null,

    @Ignore
    @SerializedName("utc_reported_for")
    var utcReportedFor: String? = null,
): Parcelable {

    @Ignore
    @SerializedName("latitude")
    var latitude: Double = 0.0

    @Ignore
    @SerializedName("longitude")
    var longitude: Double = 0.0

    // Has no @Ignore, defaults to 2, and is not written to the parcel.
    @SerializedName("food_library_source")
    var food_library_source: Int = 2

    val foodLib get() = FoodLibrarySource.get(food_library_source)

    companion object CREATOR : Parcelable.Creator<Meal> {
        override fun createFromParcel(parcel: Parcel): Meal {
            return Meal(parcel.readInt(),
                mutableListOf<Food>().apply {
                        val len = parcel.readInt()
                        for(i in 0 until len){
                            // Each element is read back with this class's loader. A null entry
                            // throws from !!, so the list only comes back whole if every entry was
                            // written as a non-null Food.
                            add(parcel.readParcelable(Meal::class.java.classLoader)!!)
                        }
                },
                // presence flag followed by the value
                if (parcel.readInt() == 0)
                    null
                else
                    parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<Meal?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeInt(foodItems.size)
        foodItems.forEach {
            out.writeParcelable(it, flags)
        }
        // Writes a presence flag and then the value. A non-null serverId writes 1 from inside let
        // and then the id, while null writes only 0. For serverId 42 the parcel gets 1, 42, and
        // the reader checks the first int before reading the second.
        out.writeInt(serverId?.let {
            out.writeInt(1)
            it
        } ?:0)
        out.writeString(date)
        out.writeString(reportedAt)
        out.writeString(reportedFor)
        out.writeString(image)
        out.writeInt(type)
        out.writeString(encryptLatitude)
        out.writeString(encryptLongitude)
        // status, second_option, utcReportedFor, latitude, longitude and food_library_source are
        // not written, so a Meal read back from a parcel holds their defaults.
        out.writeInt(synced)
    }

    @ProvidedTypeConverter
    class ExtraDataConverter{
        companion object {
            @TypeConverter
            @JvmStatic
            fun fromObject(extraData: List<Food>): String?
                    = Gson().toJson(extraData)

            /**
             * Parses the JSON array written by fromObject (for example "[]" gives an empty list),
             * then calls initDefaults on every Food before returning the list.
             */
            @TypeConverter
            @JvmStatic
            fun toObject(s: String): List<Food>
                    = Gson().fromJson(s, Array<Food>::class.java).toList()
                        .apply {
                            forEach{
                                it.initDefaults()
                            }
                        }
        }
    }
}
