/*
 * Plain holder of the six Date Time fields as unsigned numbers; the constructor checks no ranges,
 * which DateTimeDataConverter enforces only when writing, and equality compares every field.
 */
package com.meldalio.bluecandy.api.gatt.dataconverters

/**
 * Date and time in the Bluetooth SIG Date Time format.
 */
class DateTime(
  val year: UShort,
  val month: UByte,
  val day: UByte,
  val hours: UByte,
  val minutes: UByte,
  val seconds: UByte,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is DateTime) return false

    if (year != other.year) return false
    if (month != other.month) return false
    if (day != other.day) return false
    if (hours != other.hours) return false
    if (minutes != other.minutes) return false
    if (seconds != other.seconds) return false

    return true
  }

  override fun hashCode(): Int {
    // The hash folds the fields in declaration order with multiplier 31, so a value with all
    // fields zero hashes to 0.
    var result = year.hashCode()
    result = 31 * result + month.hashCode()
    result = 31 * result + day.hashCode()
    result = 31 * result + hours.hashCode()
    result = 31 * result + minutes.hashCode()
    result = 31 * result + seconds.hashCode()
    return result
  }

  override fun toString(): String {
    return "DateTime(year=$year, month=$month, day=$day, hours=$hours, minutes=$minutes, seconds=$seconds)"
  }
}
