/*
 * Tells whether an RACP value is a response code answering a Report Stored Records request,
 * whatever result code it carries.
 */
@file:JvmName("GlucoseProtocolKt")

package com.meldalio.bluecandy.service.glucose

import com.meldalio.bluecandy.service.glucose.racp.RacpOpCode
import com.meldalio.bluecandy.service.glucose.racp.RacpValue

public fun RacpValue.isExpectedImportResponse(): Boolean {
    return this is RacpValue.ResponseCode && requestOpCode == RacpOpCode.ReportStoredRecords
}
