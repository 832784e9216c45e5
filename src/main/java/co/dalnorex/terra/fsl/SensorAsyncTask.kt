package co.dalnorex.terra.fsl

import android.annotation.SuppressLint
import android.content.Context
import android.nfc.Tag
import android.nfc.tech.NfcV
import android.provider.Settings
import android.util.Log
import co.dalnorex.terra.HTTPRequestClient
import co.dalnorex.terra.Terra
import co.dalnorex.terra.fsl.models.FSLDataStructure
import co.dalnorex.terra.fsl.models.FSLSensorDetails
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.ArrayBlockingQueue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Reads the memory of a FreeStyle Libre sensor over NFC (ISO 15693), sends its raw trend and
 * history records to Terra and puts the sensor details Terra answers into the queue.
 */
class SensorAsyncTask(private val devId: String, private val context: Context) {

    companion object {
        private const val TAG = "SensorAsyncTask"
        private const val MEMORY_BLOCKS = 43
        private const val REPLY_TIMEOUT_MS = 30_000L
    }

    fun readData(queue: ArrayBlockingQueue<FSLSensorDetails>, tag: Tag): Job =
        CoroutineScope(Dispatchers.IO).launch {
            val reading = try {
                read(tag)
            } catch (e: IOException) {
                Log.e(TAG, "Sensor read failed: ${e.message}")
                return@launch
            }
            val reply = CompletableDeferred<FSLSensorDetails?>()
            HTTPRequestClient.Builder()
                .setUrl("${Terra.host}/v2/freestylelibresdk/readings?resource_user_identifier=${uniqueId()}sfsl")
                .setHeaders(hashMapOf("dev-id" to devId))
                .method("POST")
                .withInput(FSLSensorDetails::class.java)
                .withOutput(Gson().toJson(reading))
                .build()
                .getResponseFromRequest { reply.complete(it as FSLSensorDetails?) }
            val details = withTimeoutOrNull(REPLY_TIMEOUT_MS) { reply.await() } ?: return@launch
            queue.clear()
            queue.offer(details)
        }

    private fun read(tag: Tag): FSLDataStructure {
        val nfcV = NfcV.get(tag) ?: throw IOException("Not an ISO 15693 tag")
        nfcV.use { sensor ->
            sensor.connect()
            // Flags 0x02 (high data rate); 0xA1 with manufacturer code 0x07 is the patch info
            // command, 0x20 reads one block of 8 bytes. Each reply starts with a status byte.
            val patchInfo = sensor.transceive(byteArrayOf(0x02, 0xA1.toByte(), 0x07)).drop(1)
            val memory = ByteArray(MEMORY_BLOCKS * 8)
            for (block in 0 until MEMORY_BLOCKS) {
                val reply = sensor.transceive(byteArrayOf(0x02, 0x20, block.toByte()))
                if (reply.size < 9 || reply[0].toInt() != 0) throw IOException("Block $block not read")
                System.arraycopy(reply, 1, memory, block * 8, 8)
            }
            return parse(memory, patchInfo.joinToString("") { "%02X".format(it) }, tag.id)
        }
    }

    /**
     * The 16 trend records (one a minute) start at byte 28 and the 32 history records (one every
     * 15 minutes) at byte 124, 6 bytes each, in ring buffers whose next write index is at bytes 26
     * and 27. A record's raw value is its low 13 bits. Both lists are put oldest first. The sensor
     * age in minutes is at bytes 316-317.
     */
    private fun parse(memory: ByteArray, type: String, uid: ByteArray): FSLDataStructure {
        fun raw(offset: Int) = ((memory[offset + 1].toInt() and 0x1F) shl 8) or (memory[offset].toInt() and 0xFF)
        val trendIndex = memory[26].toInt() and 0xFF
        val historyIndex = memory[27].toInt() and 0xFF
        val trend = (0 until 16).map { raw(28 + ((trendIndex + it) % 16) * 6) }
        val history = (0 until 32).map { raw(124 + ((historyIndex + it) % 32) * 6) }
        val age = ((memory[317].toLong() and 0xFF) shl 8) or (memory[316].toLong() and 0xFF)
        val now = System.currentTimeMillis() / 1000
        return FSLDataStructure(
            history = history,
            trend = trend,
            age = age,
            type = type,
            timestampOfMostRecentHistoryValue = now - (age % 15) * 60,
            serial = uid.reversed().joinToString("") { "%02X".format(it) },
        )
    }

    @SuppressLint("HardwareIds")
    private fun uniqueId(): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
