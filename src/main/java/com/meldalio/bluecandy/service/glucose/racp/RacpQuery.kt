/*
 * Models the filter of a Record Access Control Point request as a closed set of cases, so a `when`
 * over RacpQuery must handle each one; bounded cases carry either a 16-bit sequence number or a
 * DateTime.
 */
package com.meldalio.bluecandy.service.glucose.racp

import com.meldalio.bluecandy.api.gatt.dataconverters.DateTime

public sealed class RacpQuery {
    public object AllRecords : RacpQuery()
    /**
     * Sequence numbers are UShort, so any bound spans 0 to 65535.
     */
    public data class LessThanOrEqualToSequenceNumber(public val sequenceNumber: UShort) : RacpQuery()
    public data class LessThanOrEqualToDateTime(public val dateTime: DateTime) : RacpQuery()
    public data class GreaterThanOrEqualToSequenceNumber(public val sequenceNumber: UShort) : RacpQuery()
    public data class GreaterThanOrEqualToDateTime(public val dateTime: DateTime) : RacpQuery()
    public data class WithinRangeOfSequenceNumbers(
        public val sequenceNumberLowerBound: UShort,
        public val sequenceNumberUpperBound: UShort,
    ) : RacpQuery()

    public data class WithinRangeOfDateTimes(
        public val dateTimeLowerBound: DateTime,
        public val dateTimeUpperBound: DateTime,
    ) : RacpQuery()

    public object FirstRecord : RacpQuery()
    public object LastRecord : RacpQuery()

    public object Reserved : RacpQuery()
}
