/*
 * Stores string values in one Android SharedPreferences file, and saves the remembered Bluetooth
 * device there as Gson JSON under one fixed key. persistDevice serializes the device and writes it
 * through writeString. getBluetoothDevice reads that key back and deserializes it, so both rely on
 * the same key and the same SerializableDevice shape.
 */
package com.evvolor.bgmconnection

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.evvolor.bgmconnection.models.SerializableDevice

class SharedPreferencesHelper(context: Context, fileName: String = "bgm_shared_preferences", mode: Int = Context.MODE_PRIVATE) {

    private val gson = Gson()
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(fileName, mode)
    /**
     * One editor is created up front and reused by every write and by clear, and each of those
     * calls applies its change asynchronously.
     */
    private val sharedPreferencesEditor: SharedPreferences.Editor = sharedPreferences.edit()

    fun readString(key: String, defaultValue: String?): String? {
        return sharedPreferences.getString(key, defaultValue)
    }

    fun writeString(key: String, value: String) {
        sharedPreferencesEditor.putString(key, value).apply()
    }

    fun clear() {
        sharedPreferencesEditor.clear().apply()
    }

    fun persistDevice(device: SerializableDevice) {
        val serializedDevice = gson.toJson(device)
        writeString(
            SHARED_PREFERENCES_BLUETOOTH_DEVICE,
            serializedDevice
        )
    }

    fun getBluetoothDevice(): SerializableDevice? {
        // If nothing is stored, the null string makes Gson return null, but malformed stored JSON
        // makes fromJson throw.
        return gson.fromJson(readString(SHARED_PREFERENCES_BLUETOOTH_DEVICE, null), SerializableDevice::class.java)
    }

    companion object {
        private const val SHARED_PREFERENCES_BLUETOOTH_DEVICE = "shared_preferences_bluetooth_device"
    }
}
