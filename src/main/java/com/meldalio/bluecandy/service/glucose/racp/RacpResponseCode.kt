package com.meldalio.bluecandy.service.glucose.racp

/**
 * Record Access Control Point response code values 1 to 9; any other value reads as Reserved.
 */
public enum class RacpResponseCode {
    Success,
    OpCodeNotSupported,
    InvalidOperator,
    OperatorNotSupported,
    InvalidOperand,
    NoRecordsFound,
    AbortUnsuccessful,
    ProcedureNotCompleted,
    OperandNotSupported,
    Reserved,
}
