/*
 * Defines a Room table row and Gson-mapped record for one menu entry of a reported meal, which can
 * also be passed between Android components as a Parcelable. The constructor properties carry the
 * JSON keys and column names, while id sits in the class body. Room assigns id on insert, and
 * createFromParcel sets it after the object is built. writeToParcel and createFromParcel must stay
 * in the same field order, since a Parcel holds only raw values.
 */
package com.evvolor.mealslibrary.models.menu

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.evvolor.mealslibrary.models.ReportedMeal

@Entity(
    tableName = "reported_meal_menu",
    foreignKeys = [
        ForeignKey(
            entity = ReportedMeal::class,
            parentColumns = ["_id"],
            childColumns = ["_id"],
            onDelete = ForeignKey.CASCADE
        ),
    ]
)
data class ReportedMealMenu (
    @SerializedName("dish_type_id")
        @ColumnInfo(name = "dish_type")
        val dishType: Int,

    @SerializedName("item_type_id")
    @ColumnInfo(name = "item_type")
    val itemType: Int,

    @SerializedName("item_id")
    @ColumnInfo(name = "item_id")
    var itemId: Int,

    @SerializedName("count")
    @ColumnInfo(name = "count")
    var count: Int? = null,

    @SerializedName("size_id")
    @ColumnInfo(name = "size")
    var size: Int? = null
): Parcelable {
    /**
     * Because id is declared in the body, the data class equals, hashCode and copy ignore it. A
     * value of 0 lets Room generate a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @SerializedName(value = "_id")
    @ColumnInfo(name = "_id")
    var id: Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(dishType)
        out.writeInt(itemType)
        out.writeInt(itemId)
        // Each nullable Int is written as a 0/1 presence flag, followed by the value only when it
        // is present. For example, count = 3 writes 1, 3, while a null count writes only 0.
        if (count == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(count!!)
        }
        if (size == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(size!!)
        }
        // id goes last, so the reader can pass the constructor values first and then assign id in
        // apply.
        out.writeInt(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android's Parcelable
     * framework looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ReportedMealMenu> {
        override fun createFromParcel(parcel: Parcel): ReportedMealMenu {

            // Reads must follow writeToParcel's order: dishType, itemType, itemId, then
            // flag-prefixed count and size, then id.
            return ReportedMealMenu(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            ).apply { id = parcel.readInt() }
        }

        override fun newArray(size: Int): Array<ReportedMealMenu?> {
            return arrayOfNulls(size)
        }
    }
}
