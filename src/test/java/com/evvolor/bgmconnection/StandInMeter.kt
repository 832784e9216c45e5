/*
 * Hooks into Robolectric's shadows so that a connection to the device address runs serve(), which
 * builds the Device Information and Glucose services and wraps the phone's GATT callback. A write
 * to the record access control point is logged in racpRequests and answered later. runUntil, which
 * callers must keep calling, idles the main looper, answers any started Current Time service and
 * releases the pending records 200 ms after the write. Callers set records, inRange, hasSystemId
 * and disconnectStatus before connecting, since serve() reads them at connection time or on each
 * event.
 */
package com.evvolor.bgmconnection

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeCallback
import com.meldalio.bluecandy.android.timesync.AndroidCurrentTimeService
import java.time.Duration
import java.time.LocalDateTime
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Stands in for a Bluetooth glucometer under Robolectric's Bluetooth shadows: advertises a meter name,
 * bonds, serves Device Information and Glucose (records via the record access control point) and
 * reads the phone's Current Time service. Out of range, it never answers a connection.
 */
class StandInMeter(val name: String = "meter+10042", val serial: String = "GM10042", address: String = "C0:FF:EE:00:00:42") {
    /** A stored reading; meal codes: 1 before, 2 after a meal, 3 fasting, 4 casual, 5 bedtime. */
    class Record(val seq: Int, val mgdl: Int, val time: LocalDateTime, val meal: Int? = null)

    /**
     * Read at each access-point write, so records added later are served by the next request.
     */
    val records = mutableListOf<Record>()
    val racpRequests = mutableListOf<List<Int>>()
    /**
     * The last response from the phone's time server; it stays null until runUntil has answered a
     * started time service.
     */
    var currentTime: ByteArray? = null
    /**
     * Checked at each connection attempt; false leaves the phone waiting.
     */
    var inRange = true
    /**
     * When false, the Device Information service is built without the system id characteristic.
     */
    var hasSystemId = true
    /** The status the meter's disconnection is reported with. */
    var disconnectStatus = BluetoothGatt.GATT_SUCCESS
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val device: BluetoothDevice = adapter.getRemoteDevice(address)

    init {
        // Permissions, an enabled adapter and an existing bond make the device look paired and
        // reachable before any scan or connection.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        shadowOf(device).setName(name)
        shadowOf(device).setCreatedBond(true)
        // Each connection attempt made while in range builds the meter afresh through serve().
        shadowOf(device).setGattConnectionInterceptor { if (inRange) serve(it) }
    }

    /** Answers the running scan with one advertisement: the name and the Glucose service. */
    fun advertise() {
        // Two advertising structures, each led by its length: the service list first, then the
        // name, whose length byte also counts the type byte, hence name.length + 1.
        val bytes = byteArrayOf(3, 0x03, 0x08, 0x18, (name.length + 1).toByte(), 0x09) + name.toByteArray()
        val result = ScanResult(device, ScanRecord.parseFromBytes(bytes), -60, 0)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** Waits for the phone's bond request (after the SDK's 500 ms pause), then the system reports the bond. */
    fun acceptBond() {
        runUntil { device.bondState == BluetoothDevice.BOND_BONDED }
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED))
    }

    /** The records to send once the phone has taken in its write, and when it wrote. */
    private var answer: (() -> Unit)? = null
    private var writtenAt = 0L

    /** Runs the main looper (and the phone's time service once it is started) until done() holds. */
    fun runUntil(done: () -> Boolean) {
        // A wall-clock limit of 10 s across all passes; check() throws when it runs out.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            readCurrentTime()
            // Clearing answer before invoking it sends each batch only once, and the 200 ms gap
            // since the write lets the phone finish handling its own write callback first.
            if (System.currentTimeMillis() - writtenAt > 200) answer?.also { answer = null }?.invoke()
            if (done()) return
            check(System.currentTimeMillis() < end) { "stand-in meter: timed out" }
            Thread.sleep(10)
        }
    }

    private fun readCurrentTime() {
        val intent = shadowOf(app).peekNextStartedService()
        // Only a pending start of the time service is handled; any other started service is left
        // in the queue.
        if (intent?.component?.className != AndroidCurrentTimeService::class.java.name) return
        // Pops the start that was just peeked, so the same start is not served twice.
        shadowOf(app).nextStartedService
        val service = Robolectric.buildService(AndroidCurrentTimeService::class.java, intent).create().startCommand(0, 1)
        val callback = service.get().currentTimeCallback as AndroidCurrentTimeCallback
        val server = callback.gattServer!!
        // Acts as the meter reading the time characteristic from the phone's server, and keeps the
        // bytes sent back as currentTime.
        callback.onCharacteristicReadRequest(device, 1, 0, server.getService(uuid(0x1805)).getCharacteristic(uuid(0x2A2B)))
        currentTime = shadowOf(server).responses.last()
        service.destroy()
    }

    private fun serve(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        fun characteristic(id: Int, properties: Int, value: ByteArray? = null) =
            BluetoothGattCharacteristic(uuid(id), properties, 0).apply {
                // Readable characteristics get a fixed value; the others get a 0x2902 descriptor
                // so the phone can switch on notifications or indications.
                if (value != null) setValue(value) else addDescriptor(BluetoothGattDescriptor(uuid(0x2902), BluetoothGattDescriptor.PERMISSION_WRITE))
                shadow.allowCharacteristicNotification(this)
            }
        fun service(id: Int, vararg characteristics: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid(id), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply { characteristics.forEach { addCharacteristic(it) } }

        val info = listOf(0x2A29 to "Stand-in", 0x2A24 to "SI-1", 0x2A25 to serial, 0x2A26 to "1.0")
            .map { (id, text) -> characteristic(id, PROPERTY_READ, text.toByteArray()) }
        val measurement = characteristic(0x2A18, PROPERTY_NOTIFY)
        val context = characteristic(0x2A34, PROPERTY_NOTIFY)
        val racp = characteristic(0x2A52, PROPERTY_WRITE or PROPERTY_INDICATE)
        // An empty list when hasSystemId is false, so the spread below adds nothing.
        val systemId = listOf(characteristic(0x2A23, PROPERTY_READ, ByteArray(8) { it.toByte() })).filter { hasSystemId }
        shadow.addDiscoverableService(service(0x180A, *(info + systemId).toTypedArray()))
        shadow.addDiscoverableService(service(0x1808, measurement, context, racp))

        // The phone's own callback, captured before the wrapper below replaces it and forwards to
        // it.
        val phone = shadow.gattCallback
        fun send(characteristic: BluetoothGattCharacteristic, vararg bytes: Int) {
            characteristic.setValue(ByteArray(bytes.size) { bytes[it].toByte() })
            phone.onCharacteristicChanged(gatt, characteristic)
        }
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
                phone.onConnectionStateChange(gatt, if (newState == BluetoothGatt.STATE_DISCONNECTED) disconnectStatus else status, newState)
            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = phone.onServicesDiscovered(gatt, status)
            override fun onCharacteristicRead(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = phone.onCharacteristicRead(gatt, c, status)
            override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = phone.onDescriptorWrite(gatt, d, status)
            override fun onCharacteristicWrite(gatt: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
                phone.onCharacteristicWrite(gatt, c, status)
                if (c != racp) return
                val request = c.value.map { it.toInt() and 0xFF }
                racpRequests += request
                // When byte 1 is 3, bytes 3 and 4 give the start sequence, low byte first, so
                // 1,3,1,8,0 gives 8; any other request starts from 0 and gets all records.
                val from = if (request[1] == 3) request[3] or (request[4] shl 8) else 0
                val sent = records.filter { it.seq >= from }
                writtenAt = System.currentTimeMillis()
                // The records are chosen now but sent by runUntil once 200 ms have passed.
                answer = { sendRecords(sent) }
            }

            fun sendRecords(sent: List<Record>) {
                for (r in sent) {
                    val t = r.time
                    // For 101 mg/dL this is 0xB065, sent low byte first as 0x65 and then 0xB0;
                    // mgdl must stay below 4096 or it spills into the exponent bits.
                    val sFloat = 0xB000 or r.mgdl // mantissa mg/dL, exponent -5: kg/L
                    // The first byte is 0x12 rather than 0x02 only when a meal code follows as a
                    // context notification carrying the same sequence number.
                    send(measurement, if (r.meal != null) 0x12 else 0x02, r.seq and 0xFF, r.seq shr 8, t.year and 0xFF, t.year shr 8,
                        t.monthValue, t.dayOfMonth, t.hour, t.minute, t.second, sFloat and 0xFF, sFloat shr 8, 0x11)
                    r.meal?.let { send(context, 0x02, r.seq and 0xFF, r.seq shr 8, it) }
                }
                // Closes the exchange: the last byte is 6 when no record matched and 1 otherwise.
                send(racp, 6, 0, 1, if (sent.isEmpty()) 6 else 1)
            }
        })
        // Connecting only after the wrapper is set routes the connection events through it.
        gatt.connect()
    }

    /**
     * Puts the 16-bit id into the Bluetooth base UUID, so 0x2A52 gives
     * 00002a52-0000-1000-8000-00805f9b34fb.
     */
    private fun uuid(id: Int) = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", id))
}
