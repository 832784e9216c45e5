package com.meldalio.bluecandy.service.glucose.racp

/**
 * Record Access Control Point op codes 1 to 6; any other code reads as Reserved.
 */
public enum class RacpOpCode {
    ReportStoredRecords,
    DeleteStoredRecords,
    AbortOperation,
    ReportNumberOfStoredRecords,
    NumberOfStoredRecordsResponse,
    ResponseCode,
    Reserved,
}
