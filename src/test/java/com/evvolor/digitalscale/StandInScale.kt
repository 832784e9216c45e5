package com.evvolor.digitalscale

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.abbott.adc.freestyle.mfs.us.R
import cn.galvilio.icdevicemanager.ICDeviceManager
import cn.galvilio.icdevicemanager.common.ICCacheManager
import cn.galvilio.icdevicemanager.common.ICConfigManager
import cn.galvilio.icdevicemanager.common.ICThreadManager
import cn.galvilio.icdevicemanager.notify.ICNotificationCenter
import com.dornenex.hetai_bleapi.api.service.BluetoothLeService
import com.drarebex.ssble.scale.ScaleManager
import com.drarebex.ssble.scale.a.ScaleConnector
import com.drarebex.ssble.scale.a.ScaleService
import com.drarebex.ssble.scale.b.ScaleManager2
import com.drarebex.ssble.scan.BleScan
import com.evvolor.await
import com.evvolor.iscale.BasicScaleCallback
import com.evvolor.iscale.ScaleResult
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.UUID

/**
 * A plain stand-in BLE scale under Robolectric's Bluetooth shadows. It advertises under its name, takes the app's
 * GATT connection with its vendor's service, and once the app has written the user's profile sends its vendor's
 * frames (Benda scales only advertise, to the legacy LE scan; a Galvilio scale in broadcast mode advertises its frames). Making one also readies the phone: Bluetooth on and
 * allowed, location allowed and on, the SDKs' state as in a new process, the Hetai BluetoothLeService bindable;
 * so make it before the app makes its ScaleControllerWrapper.
 */
class StandInScale(val kind: Kind, val name: String = kind.defaultName, val mac: String = "C8:B2:1E:00:00:01") {

    enum class Kind(val defaultName: String, val advertisement: String, val service: String?, val write: String?, val notify: String?) {
        HETAI("Electronic Scale", "020106", "0000fff0", "0000fff1", "0000fff4"),
        GALVILIO("HC059", "020106 0303B0FF 05FF0A011600", "0000ffb0", "0000ffb1", "0000ffb2"),
        /** The same scale in broadcast mode (manufacturer data byte 3 is 1): its frames follow in its advertisements. */
        GALVILIO_BROADCAST("HC059", "020106 0303B0FF 05FF0A011601", null, null, null),
        BENDA("IF_B7", "020106", null, null, null)
    }

    private val app = RuntimeEnvironment.getApplication()
    private val adapter: BluetoothAdapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val device = adapter.getRemoteDevice(mac).also { shadowOf(it).setName(name) }
    private var gatt: BluetoothGatt? = null

    init {
        newProcessForScaleSdks()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(adapter).setEnabled(true)
        val service = Robolectric.setupService(BluetoothLeService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, BluetoothLeService::class.java), service.onBind(Intent()))
        shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, record(kind.advertisement), -50, 0))
    }

    /** The bytes the app wrote last, in hex. */
    val written: String get() = hex(gatt?.let { shadowOf(it).latestWrittenBytes })

    /** The frames that report kg with the impedance ohm, as this kind of scale sends them. */
    fun weigh(kg: Double, ohm: Int) = when (kind) {
        Kind.HETAI -> send(xorFramed("0306", u16(kg * 100) + u16(ohm.toDouble()) + "0100"))
        Kind.GALVILIO, Kind.GALVILIO_BROADCAST -> {
            send(summed("A507010011" + "%08X".format(Math.round(kg * 1000))))
            send(summed("A60626000001" + u16(ohm.toDouble())))
        }
        Kind.BENDA -> send("00".repeat(11) + sum("02" + u16(kg * 100) + u16(ohm.toDouble()) + "A100"))
    }

    /** Sends one frame (hex): a notification on the app's connection, or for Benda and a broadcasting Galvilio the manufacturer data of an advertisement. */
    fun send(frame: String) {
        if (kind == Kind.GALVILIO_BROADCAST) {
            val scanner = shadowOf(adapter.bluetoothLeScanner)
            await("the scale SDK's LE scan") { scanner.scanCallbacks.any { it.javaClass.name.startsWith("cn.galvilio") } }
            idleSdkThreads()
            val data = "0A011601" + frame.replace(" ", "")
            val advertisement = record("020106 0303B0FF" + "%02X".format(data.length / 2 + 1) + "FF" + data)
            scanner.scanCallbacks.toList().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, advertisement, -50, 0)) }
        } else if (kind == Kind.BENDA) {
            await("the app's LE scan") { shadowOf(adapter).leScanCallbacks.isNotEmpty() }
            val data = frame.replace(" ", "")
            val advertisement = bytes(kind.advertisement + "%02X".format(data.length / 2 + 1) + "FF" + data)
            shadowOf(adapter).leScanCallbacks.toList().forEach { it.onLeScan(device, -50, advertisement) }
        } else {
            val gatt = gatt ?: accept()
            val characteristic = gatt.getService(uuid(kind.service))!!.getCharacteristic(uuid(kind.notify))
            characteristic.value = bytes(frame)
            shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, characteristic)
        }
        // the SDKs decode on their own threads
        idleSdkThreads()
    }

    private fun idleSdkThreads() =
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() && it.thread.isAlive }.forEach { shadowOf(it).idle() }

    /** Waits for the app's connection, offers the vendor's service on it and waits for the app to write the user's profile. */
    fun accept(): BluetoothGatt {
        await("the app's connection to $name") { shadowOf(device).bluetoothGatts.isNotEmpty() }
        val gatt = shadowOf(device).bluetoothGatts[0]
        val service = BluetoothGattService(uuid(kind.service), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(BluetoothGattCharacteristic(uuid(kind.write), BluetoothGattCharacteristic.PROPERTY_WRITE, 0))
        val notify = BluetoothGattCharacteristic(uuid(kind.notify), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        notify.addDescriptor(BluetoothGattDescriptor(uuid("00002902"), 0))
        service.addCharacteristic(notify)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(notify)
        shadowOf(gatt).notifyConnection(mac)
        this.gatt = gatt
        await("the user's profile written to $name") { shadowOf(gatt).latestWrittenBytes != null }
        return gatt
    }

    companion object {
        private fun bytes(hex: String) = hex.replace(" ", "").chunked(2).map { it.toInt(16).toByte() }.toByteArray()

        private fun hex(bytes: ByteArray?) = bytes?.joinToString(" ") { "%02X".format(it) }.orEmpty()

        private fun u16(value: Double) = "%04X".format(Math.round(value))

        /** The frame with the low byte of its bytes' sum appended. */
        private fun sum(frame: String) = frame + "%02X".format(bytes(frame).sumOf { it.toInt() and 0xFF } and 0xFF)

        /** A galvilio frame: AC, the type and length bytes and payload, their sum. */
        private fun summed(body: String) = "AC" + sum(body)

        /** A Hetai frame: the header, the payload, the XOR of the payload's bytes. */
        private fun xorFramed(header: String, payload: String) =
            header + payload + "%02X".format(bytes(payload).fold(0) { x, b -> x xor (b.toInt() and 0xFF) })

        private fun uuid(short: String?) = UUID.fromString("$short-0000-1000-8000-00805f9b34fb")

        private fun record(hex: String): ScanRecord =
            ReflectionHelpers.callStaticMethod(ScanRecord::class.java, "parseFromBytes", ReflectionHelpers.ClassParameter(ByteArray::class.java, bytes(hex)))

        /** The scale SDKs' singletons as a new process has them (Robolectric keeps statics between the tests of a class). */
        private fun newProcessForScaleSdks() {
            listOf(ICDeviceManager::class.java, ICThreadManager::class.java, ICConfigManager::class.java, ICCacheManager::class.java)
                .forEach { ReflectionHelpers.setStaticField(it, "instance", null) }
            ReflectionHelpers.setStaticField(ICNotificationCenter::class.java, "notifyCenterMap", HashMap<Class<*>, Any>())
            listOf(ScaleManager::class.java, ScaleManager2::class.java, ScaleService::class.java, ScaleConnector::class.java, BleScan::class.java)
                .forEach { ReflectionHelpers.setStaticField(it, "instance", null) }
        }
    }
}

/** The weighing job as the app runs it: a ScaleControllerWrapper on an activity for a 175 cm 30-year-old man in kg. */
class Weighing : BasicScaleCallback {
    var result: ScaleResult? = null
    var failed = false
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.AppTheme) }.create()
    val wrapper = ScaleControllerWrapper(activity.get(), this, activity.get(), null).apply {
        setUnit(1)
        height = 175
        age = 30
        gender = 1
    }

    override fun onResult(result: ScaleResult) {
        this.result = result
    }

    override fun onScaleFailed() {
        failed = true
    }
}
