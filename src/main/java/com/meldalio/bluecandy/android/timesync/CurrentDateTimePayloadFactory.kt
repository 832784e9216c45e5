/*
 * Builds the 10-byte Current Time characteristic value from the current zoned date-time. It holds
 * a little-endian year, then month, day, hour, minute, second, day of week, a one-byte fraction of
 * the second and a final flag byte.
 */
package com.meldalio.bluecandy.android.timesync

import com.meldalio.time.core.CurrentTime
import org.threeten.bp.DayOfWeek
import kotlin.math.roundToInt

class CurrentDateTimePayloadFactory {

    fun createPayload(): ByteArray {
        val payload = ByteArray(10)
        val now = CurrentTime.getNowZonedDateTime()

        //Year
        payload[0] = (now.year and 0xFF).toByte()
        // The low byte comes first, so a year of 0x07D0 is stored as 0xD0 then 0x07.
        payload[1] = ((now.year shr 8) and 0xFF).toByte()

        //Month
        payload[2] = now.monthValue.toByte()

        //Day
        payload[3] = now.dayOfMonth.toByte()

        //Hour
        payload[4] = now.hour.toByte()

        //Minute
        payload[5] = now.minute.toByte()

        //Second
        payload[6] = now.second.toByte()

        //Day of week
        val dayOfWeek = now.getDayOfWeek()
        payload[7] = convertToBluetoothDayOfWeek(dayOfWeek).toByte()

        // Fraction of the second, scaled to a single byte (0 to 255)
        payload[8] = (now.nano * 0.000000255F).roundToInt().toByte()

        // Trailing flag byte
        payload[9] = 1

        return payload
    }

    /**
     * Maps Monday through Sunday to 1 through 7. The else branch returns 0.
     */
    private fun convertToBluetoothDayOfWeek(dayOfWeek: DayOfWeek): Int {
        return when(dayOfWeek) {
            DayOfWeek.MONDAY -> 1
            DayOfWeek.TUESDAY -> 2
            DayOfWeek.WEDNESDAY -> 3
            DayOfWeek.THURSDAY -> 4
            DayOfWeek.FRIDAY -> 5
            DayOfWeek.SATURDAY -> 6
            DayOfWeek.SUNDAY -> 7
            else -> 0
        }
    }

    companion object
}
