/*
 * Ties each Record Access Control Point message to its fixed op code through the constructor, so
 * callers can read opCode without a `when`; the report, delete and count requests carry a
 * RacpQuery filter.
 */
package com.meldalio.bluecandy.service.glucose.racp

public sealed class RacpValue(public val opCode: RacpOpCode) {
    public object Reserved : RacpValue(RacpOpCode.Reserved)
    public data class ReportStoredRecords(val query: RacpQuery) : RacpValue(RacpOpCode.ReportStoredRecords)
    public data class DeleteStoredRecords(val query: RacpQuery) : RacpValue(RacpOpCode.DeleteStoredRecords)
    public object AbortOperation : RacpValue(RacpOpCode.AbortOperation)
    public data class ReportNumberOfStoredRecords(val query: RacpQuery) : RacpValue(RacpOpCode.ReportNumberOfStoredRecords)
    public data class NumberOfStoredRecordsResponse(val numberOfStoredRecords: UShort) : RacpValue(RacpOpCode.NumberOfStoredRecordsResponse) {
    }

    /**
     * Carries the op code of the request being answered, alongside the outcome for that request.
     */
    public data class ResponseCode(
        val requestOpCode: RacpOpCode,
        val responseCode: RacpResponseCode,
    ) : RacpValue(RacpOpCode.ResponseCode) {
    }
}
