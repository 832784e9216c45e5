/*
 * Converts RACP messages between raw bytes and RacpValue objects in both directions, reading and
 * writing multi-byte fields little-endian. toValue reads the op code byte, then either hands the
 * query part to the nested RacpQueryReader or reads a fixed operator and response layout itself,
 * and finally requires that no bytes remain. toGattData writes the op code first and then produces
 * the same layouts through writeQuery, writeOperator and the code-mapping helpers. Date-time
 * operands go through the injected DateTime converter in both directions, so that converter alone
 * decides their byte length.
 */
package com.meldalio.bluecandy.service.glucose.racp

import com.meldalio.binarydata.DataReader
import com.meldalio.binarydata.DataReaderLittleEndian
import com.meldalio.binarydata.DataWriter
import com.meldalio.binarydata.DataWriterLittleEndian
import com.meldalio.binarydata.bytesLeft
import com.meldalio.binarydata.littleEndian
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverter
import com.meldalio.bluecandy.api.gatt.dataconverters.DataConverterException
import com.meldalio.bluecandy.api.gatt.dataconverters.DateTime

class RacpDataConverter(private val dateTimeDataConverter: DataConverter<DateTime>) :
    DataConverter<RacpValue> {

    /**
     * The query reader gets the same date-time converter as the writer, so date operands that are
     * parsed and date operands that are written use one layout.
     */
    private val racpQueryReader = RacpQueryReader(dateTimeDataConverter)

    override fun toValue(dataReader: DataReader): RacpValue {
        // All multi-byte fields, such as record counts and sequence numbers, come from this
        // little-endian view of the input.
        val reader = dataReader.littleEndian()

        val opCode = reader.readUInt8().toInt()

        // reserved op codes may carry unknown payload, so the end-of-data check is skipped for them
        var performDataReaderEmptyAssert = true

        // Op codes 1, 2 and 4 carry a query, while 3, 5 and 6 begin with an operator byte that
        // must be zero. For example, 05 00 2A 00 reads as op code 5, operator 0 and count 0x002A,
        // which gives NumberOfStoredRecordsResponse(42).
        val value = when (opCode) {
            1 -> RacpValue.ReportStoredRecords(racpQueryReader.toQuery(reader))
            2 -> RacpValue.DeleteStoredRecords(racpQueryReader.toQuery(reader))
            3 -> {
                readOperatorAndAssertZero(reader)
                RacpValue.AbortOperation
            }
            4 -> RacpValue.ReportNumberOfStoredRecords(racpQueryReader.toQuery(reader))
            5 -> {
                readOperatorAndAssertZero(reader)
                val numRecords = reader.readUInt16()
                RacpValue.NumberOfStoredRecordsResponse(numRecords)
            }
            // For example, 06 00 01 06 gives ResponseCode(ReportStoredRecords, NoRecordsFound). An
            // unknown request op code or response code becomes Reserved instead of throwing.
            6 -> {
                readOperatorAndAssertZero(reader)
                val requestOpCode = readOpCode(reader)
                val responseCode = readResponseCode(reader)
                RacpValue.ResponseCode(requestOpCode, responseCode)
            }
            else -> {
                // Nothing past the op code byte is read here, so any remaining bytes are left
                // unconsumed and are not checked.
                performDataReaderEmptyAssert = false
                RacpValue.Reserved
            }
        }

        // Trailing bytes make the whole message fail. For example, 03 00 FF throws with 1 byte
        // left. The check also catches operand bytes that follow a query whose operator parsed as
        // RacpQuery.Reserved.
        if (performDataReaderEmptyAssert) {
            assertEndOfReader(dataReader)
        }

        return value
    }

    /**
     * Values 1 to 6 map to the known op codes and anything else becomes Reserved, so this never
     * throws. writeOpCode is its inverse, but it rejects Reserved.
     */
    private fun readOpCode(reader: DataReader): RacpOpCode {
        return when (reader.readUInt8().toInt()) {
            1 -> RacpOpCode.ReportStoredRecords
            2 -> RacpOpCode.DeleteStoredRecords
            3 -> RacpOpCode.AbortOperation
            4 -> RacpOpCode.ReportNumberOfStoredRecords
            5 -> RacpOpCode.NumberOfStoredRecordsResponse
            6 -> RacpOpCode.ResponseCode
            else -> RacpOpCode.Reserved
        }
    }

    /**
     * Values 1 to 9 map to known response codes and anything else becomes Reserved.
     * writeResponseCode uses the same numbering.
     */
    private fun readResponseCode(reader: DataReader): RacpResponseCode {
        return when (reader.readUInt8().toInt()) {
            1 -> RacpResponseCode.Success
            2 -> RacpResponseCode.OpCodeNotSupported
            3 -> RacpResponseCode.InvalidOperator
            4 -> RacpResponseCode.OperatorNotSupported
            5 -> RacpResponseCode.InvalidOperand
            6 -> RacpResponseCode.NoRecordsFound
            7 -> RacpResponseCode.AbortUnsuccessful
            8 -> RacpResponseCode.ProcedureNotCompleted
            9 -> RacpResponseCode.OperandNotSupported
            else -> RacpResponseCode.Reserved
        }
    }

    /**
     * Used for op codes 3, 5 and 6, where the operator byte must be 0. Any other value throws, and
     * the message includes the offending value.
     */
    private fun readOperatorAndAssertZero(reader: DataReader) {
        val operator = reader.readUInt8()

        if (operator != 0u.toUByte()) {
            throw DataConverterException("Expected Operator=0, but Operator is $operator")
        }
    }

    private fun assertEndOfReader(reader: DataReader) {
        if (reader.bytesLeft > 0) {
            throw DataConverterException("Expected end of reader data, but ${reader.bytesLeft} bytes left that are unprocessed")
        }
    }

    /**
     * The op code byte is written before the body is matched. For a variant that reaches the else
     * branch, that byte may already be in the writer when the exception is thrown.
     */
    override fun toGattData(dataWriter: DataWriter, value: RacpValue) {
        val writer = dataWriter.littleEndian()

        writeOpCode(dataWriter, value.opCode)

        // The three query-carrying variants share writeQuery. The other known variants write
        // operator 0, which matches what toValue requires when it reads them back.
        when (value) {
            is RacpValue.ReportStoredRecords -> writeQuery(writer, value.query)
            is RacpValue.DeleteStoredRecords -> writeQuery(writer, value.query)
            is RacpValue.AbortOperation -> writeOperator(writer, 0u)
            is RacpValue.ReportNumberOfStoredRecords -> writeQuery(writer, value.query)
            is RacpValue.NumberOfStoredRecordsResponse -> {
                writeOperator(writer, 0u)
                // For example, NumberOfStoredRecordsResponse(300) is written as 05 00 2C 01,
                // because 300 is 0x012C stored low byte first.
                writer.writeUInt16(value.numberOfStoredRecords)
            }
            is RacpValue.ResponseCode -> {
                writeOperator(writer, 0u)
                writeOpCode(writer, value.requestOpCode)
                writeResponseCode(writer, value.responseCode)
            }
            else -> {
                throw DataConverterException("Unknown value: $value")
            }
        }
    }

    /**
     * Reserved and any other unlisted code have no byte value and throw.
     */
    private fun writeResponseCode(writer: DataWriter, code: RacpResponseCode) {
        val byte = when (code) {
            RacpResponseCode.Success -> 1
            RacpResponseCode.OpCodeNotSupported -> 2
            RacpResponseCode.InvalidOperator -> 3
            RacpResponseCode.OperatorNotSupported -> 4
            RacpResponseCode.InvalidOperand -> 5
            RacpResponseCode.NoRecordsFound -> 6
            RacpResponseCode.AbortUnsuccessful -> 7
            RacpResponseCode.ProcedureNotCompleted -> 8
            RacpResponseCode.OperandNotSupported -> 9
            else -> throw DataConverterException("Unknown RacpResponseCode: $code")
        }.toUByte()

        writer.writeUInt8(byte)
    }

    private fun writeOperator(writer: DataWriter, operator: UByte) {
        writer.writeUInt8(operator)
    }

    /**
     * Writes the operator byte and then, for operators 2 to 4, the filter type and the operands.
     * For example, GreaterThanOrEqualToSequenceNumber(10) is written after the op code as 03 01 0A
     * 00. Operators 1, 5 and 6 have no operands, and RacpQuery.Reserved falls to the throwing else
     * branch.
     */
    private fun writeQuery(writer: DataWriterLittleEndian, query: RacpQuery) {
        when (query) {
            is RacpQuery.AllRecords -> writer.writeUInt8(1u)
            is RacpQuery.LessThanOrEqualToSequenceNumber -> {
                writer.writeUInt8(2u)
                writeOperandFilterType(writer, OperandFilterType.SequenceNumber)
                writeSequenceNumber(writer, query.sequenceNumber)
            }
            is RacpQuery.LessThanOrEqualToDateTime -> {
                writer.writeUInt8(2u)
                writeOperandFilterType(writer, OperandFilterType.UserFacingTime)
                writeDateTime(writer, query.dateTime)
            }
            is RacpQuery.GreaterThanOrEqualToSequenceNumber -> {
                writer.writeUInt8(3u)
                writeOperandFilterType(writer, OperandFilterType.SequenceNumber)
                writeSequenceNumber(writer, query.sequenceNumber)
            }
            is RacpQuery.GreaterThanOrEqualToDateTime -> {
                writer.writeUInt8(3u)
                writeOperandFilterType(writer, OperandFilterType.UserFacingTime)
                writeDateTime(writer, query.dateTime)
            }
            is RacpQuery.WithinRangeOfSequenceNumbers -> {
                writer.writeUInt8(4u)
                writeOperandFilterType(writer, OperandFilterType.SequenceNumber)
                // The lower bound is written before the upper bound, which is the same order in
                // which getWithinRange reads them.
                writeSequenceNumber(writer, query.sequenceNumberLowerBound)
                writeSequenceNumber(writer, query.sequenceNumberUpperBound)
            }
            is RacpQuery.WithinRangeOfDateTimes -> {
                writer.writeUInt8(4u)
                writeOperandFilterType(writer, OperandFilterType.UserFacingTime)
                writeDateTime(writer, query.dateTimeLowerBound)
                writeDateTime(writer, query.dateTimeUpperBound)
            }
            is RacpQuery.FirstRecord -> writer.writeUInt8(5u)
            is RacpQuery.LastRecord -> writer.writeUInt8(6u)
            else -> throw DataConverterException("Unknown query: $query")
        }
    }

    private fun writeOpCode(writer: DataWriter, code: RacpOpCode) {
        val byte = when (code) {
            RacpOpCode.ReportStoredRecords -> 1
            RacpOpCode.DeleteStoredRecords -> 2
            RacpOpCode.AbortOperation -> 3
            RacpOpCode.ReportNumberOfStoredRecords -> 4
            RacpOpCode.NumberOfStoredRecordsResponse -> 5
            RacpOpCode.ResponseCode -> 6
            else -> throw DataConverterException("Unknown OpCode: $code")
        }.toUByte()

        writer.writeUInt8(byte)
    }

    /**
     * The when covers every enum constant, so no else branch is needed. The numbering matches
     * readOperandFilterType.
     */
    private fun writeOperandFilterType(writer: DataWriter, type: OperandFilterType) {
        when (type) {
            OperandFilterType.SequenceNumber -> writer.writeUInt8(1u)
            OperandFilterType.UserFacingTime -> writer.writeUInt8(2u)
        }
    }

    private fun writeDateTime(writer: DataWriter, time: DateTime) {
        // The byte count written here depends entirely on the injected converter.
        dateTimeDataConverter.toGattData(writer, time)
    }

    private fun writeSequenceNumber(writer: DataWriterLittleEndian, sequenceNumber: UShort) {
        // Writes two bytes, low byte first.
        writer.writeUInt16(sequenceNumber)
    }

    /**
     * Selects whether a query's operands are sequence numbers or date-times. Both the reader and
     * the writer use it, so their byte values must stay in step.
     */
    enum class OperandFilterType {
        SequenceNumber, UserFacingTime
    }

    /**
     * Parses the part of a message that follows the op code. Each call moves the shared reader
     * forward in place, so the caller's end-of-data check sees whatever remains afterwards.
     */
    private class RacpQueryReader(private val dateTimeDataConverter: DataConverter<DateTime>) {

        /**
         * Operators 1, 5 and 6 need no operands. Operators 2 to 4 go on to read a filter type and
         * operands. An unknown operator returns Reserved without reading operands, so any bytes
         * after it later trigger toValue's end-of-data exception.
         */
        fun toQuery(dataReader: DataReaderLittleEndian): RacpQuery {
            return when (dataReader.readUInt8().toInt()) {
                1 -> RacpQuery.AllRecords
                2 -> getQueryForLessThanOrEqualTo(dataReader)
                3 -> getQueryForGreaterThanOrEqualTo(dataReader)
                4 -> getWithinRange(dataReader)
                5 -> RacpQuery.FirstRecord
                6 -> RacpQuery.LastRecord
                else -> RacpQuery.Reserved
            }
        }

        private fun getQueryForLessThanOrEqualTo(dataReader: DataReaderLittleEndian): RacpQuery {
            return when (readOperandFilterType(dataReader)) {
                OperandFilterType.SequenceNumber ->
                    RacpQuery.LessThanOrEqualToSequenceNumber(readSequenceNumber(dataReader))
                OperandFilterType.UserFacingTime ->
                    RacpQuery.LessThanOrEqualToDateTime(readDateTime(dataReader))
            }
        }

        private fun getQueryForGreaterThanOrEqualTo(dataReader: DataReaderLittleEndian): RacpQuery {
            return when (readOperandFilterType(dataReader)) {
                OperandFilterType.SequenceNumber ->
                    RacpQuery.GreaterThanOrEqualToSequenceNumber(readSequenceNumber(dataReader))
                OperandFilterType.UserFacingTime ->
                    RacpQuery.GreaterThanOrEqualToDateTime(readDateTime(dataReader))
            }
        }

        /**
         * Kotlin evaluates constructor arguments from left to right, so the first value read
         * becomes the lower bound and the second becomes the upper bound.
         */
        private fun getWithinRange(dataReader: DataReaderLittleEndian): RacpQuery {
            return when (readOperandFilterType(dataReader)) {
                OperandFilterType.SequenceNumber ->
                    RacpQuery.WithinRangeOfSequenceNumbers(
                        readSequenceNumber(dataReader),
                        readSequenceNumber(dataReader)
                    )
                OperandFilterType.UserFacingTime ->
                    RacpQuery.WithinRangeOfDateTimes(
                        readDateTime(dataReader),
                        readDateTime(dataReader)
                    )
            }
        }

        private fun readDateTime(reader: DataReader): DateTime {
            return dateTimeDataConverter.toValue(reader)
        }

        private fun readSequenceNumber(reader: DataReaderLittleEndian): UShort {
            return reader.readUInt16()
        }

        /**
         * Unlike op codes and operators, an unknown filter type throws instead of mapping to
         * Reserved. For example, the query bytes 02 03 fail here.
         */
        private fun readOperandFilterType(reader: DataReader): OperandFilterType {
            return when (val operandFilterType = reader.readUInt8().toInt()) {
                1 -> OperandFilterType.SequenceNumber
                2 -> OperandFilterType.UserFacingTime
                else -> throw DataConverterException("Unknown OperandFilterType: $operandFilterType")
            }
        }
    }
}
