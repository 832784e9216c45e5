/*
 * Holds one scanned device and runs LE pairing for it on the item's coroutine scope. pair marks
 * the item as pairing, runs the bond action, then records a Paired or Error status. The private
 * setters push every change to their listener lists, and items compare equal by device alone.
 */
package com.meldalio.bluecandy.glucometer.sdk.pairing

import com.meldalio.bluecandy.api.BluetoothDevice
import com.meldalio.bluecandy.api.BluetoothException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

class ScanResultItem internal constructor(
    val device: BluetoothDevice,
    val name: String,
    private val details: String,
    private val userDeviceName: String,
    private val serviceUuids: List<UUID>,
    private val scope: CoroutineScope
) {
    var isPairing = false
        /**
         * Listeners run on every assignment, even when the value is unchanged.
         */
        private set(value) {
            field = value
            pairingStatusChanged.forEach { it.invoke(value) }
        }
    private val statusChanged = mutableListOf<(Status) -> Unit>()
    private val pairingStatusChanged = mutableListOf<(Boolean) -> Unit>()

    var status: Status = Status.Idle()
        private set(value) {
            field = value
            statusChanged.forEach { it.invoke(value) }
        }

    sealed class Status(private val value: String) {
        class Idle : Status("Idle")
        class Pairing : Status("Pairing")
        class Paired : Status("Successfully paired")
        class Error(value: String) : Status(value)

        override fun toString(): String {
            return value
        }
    }

    fun pairLe(
        onPairingSuccessful: (ScanResultItem) -> Unit,
        onPairingFailed: (Throwable) -> Unit
    ) {
        pair({ device.createBondLe() }, onPairingSuccessful, onPairingFailed)
    }

    private fun pair(
        pairAction: suspend () -> Unit,
        onPairingSuccessful: (ScanResultItem) -> Unit,
        onPairingFailed: (Throwable) -> Unit
    ) {
        isPairing = true
        status = Status.Pairing()
        // The callbacks and status updates run on the scope's dispatcher, not on the caller's
        // thread.
        scope.launch {
            status = try {
                pairAction.invoke()
                onPairingSuccessful.invoke(this@ScanResultItem)
                Status.Paired()
            } catch (e: BluetoothException) {
                onPairingFailed.invoke(e)
                // A null exception message becomes the text "null" through the string template.
                Status.Error("${e.message}")
            } finally {
                // The finally block runs before the try value is assigned, so listeners see
                // isPairing false before status becomes Paired or Error.
                isPairing = false
            }
        }
    }

    override fun hashCode() = device.hashCode()

    /**
     * Equality checks the exact class and the device only, which matches hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other.javaClass != ScanResultItem::class.java) return false
        return (other as ScanResultItem).device == this.device
    }
}
