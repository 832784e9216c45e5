package co.dalnorex.terra.fsl

import android.nfc.INfcTag
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.nfc.tech.TagTechnology
import android.os.Bundle

/**
 * Stands in for a glucose sensor's NFC tag (ISO 15693, NfcV): 43 blocks of 8 bytes of sensor
 * memory with 16 trend records (one a minute, at byte 28) and 32 history records (one every 15
 * minutes, at byte 124) of 6 bytes in ring buffers, their next indexes at bytes 26 and 27 and the
 * sensor age in minutes at 316-317. It answers the patch-info command and single-block reads.
 */
class StandInSensor(val trend: List<Int>, val history: List<Int>, val ageMinutes: Int, val uid: ByteArray = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)) {
    val memory = ByteArray(43 * 8)
    val commands = mutableListOf<ByteArray>()

    init {
        // Ring buffers written so that the oldest record sits at the next write index
        val trendNext = 5
        val historyNext = 9
        memory[26] = trendNext.toByte()
        memory[27] = historyNext.toByte()
        trend.forEachIndexed { i, raw -> put(28 + ((trendNext + i) % 16) * 6, raw) }
        history.forEachIndexed { i, raw -> put(124 + ((historyNext + i) % 32) * 6, raw) }
        memory[316] = (ageMinutes and 0xFF).toByte()
        memory[317] = (ageMinutes shr 8).toByte()
    }

    private fun put(offset: Int, raw: Int) {
        memory[offset] = (raw and 0xFF).toByte()
        memory[offset + 1] = ((raw shr 8) and 0x1F).toByte()
    }

    private val service = object : INfcTag.Stub() {
        override fun connect(handle: Int, technology: Int) = 0
        override fun reconnect(handle: Int) = 0
        override fun getTechList(handle: Int) = intArrayOf(TagTechnology.NFC_V)
        override fun isNdef(handle: Int) = false
        override fun isPresent(handle: Int) = true
        override fun transceive(handle: Int, data: ByteArray, raw: Boolean): TransceiveResult {
            commands += data
            val reply = when (data[1].toInt() and 0xFF) {
                0xA1 -> byteArrayOf(0, 0x9D.toByte(), 0x08, 0x30, 0x01, 0x00, 0x00)
                0x20 -> byteArrayOf(0) + memory.copyOfRange(data[2] * 8, data[2] * 8 + 8)
                else -> byteArrayOf(1)
            }
            return TransceiveResult(TransceiveResult.RESULT_SUCCESS, reply)
        }
        override fun ndefRead(handle: Int) = null
        override fun ndefWrite(handle: Int, msg: android.nfc.NdefMessage?) = -1
        override fun ndefMakeReadOnly(handle: Int) = -1
        override fun ndefIsWritable(handle: Int) = false
        override fun formatNdef(handle: Int, key: ByteArray?) = -1
        override fun rediscover(handle: Int) = null
        override fun setTimeout(technology: Int, timeout: Int) = 0
        override fun getTimeout(technology: Int) = 0
        override fun resetTimeouts() {}
        override fun canMakeReadOnly(ndefType: Int) = false
        override fun getMaxTransceiveLength(technology: Int) = 253
        override fun getExtendedLengthApdusSupported() = false
        override fun isTagUpToDate(cookie: Long) = true
    }

    /**
     * The tag the system hands an activity in ACTION_TECH_DISCOVERED's EXTRA_TAG. Robolectric's
     * tag-technology shadow connects without telling the tag, so the tag starts connected to NfcV.
     */
    val tag = Tag(uid, intArrayOf(TagTechnology.NFC_V), arrayOf(Bundle().apply { putByte("respflags", 0); putByte("dsfid", 0) }), 1, 1L, service)
        .apply { setConnectedTechnology(TagTechnology.NFC_V) }
}
