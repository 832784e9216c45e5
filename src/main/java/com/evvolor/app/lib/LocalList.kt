package com.evvolor.app.lib

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.evvolor.core.Core
import com.evvolor.logger.Logger

import java.lang.reflect.Type

/**
 * An ArrayList saved as JSON under key in shared preferences, with liveData updated on each add,
 * addAll or set that changes the list.
 */
abstract class LocalList<T>(private val key: String, private val type: Type) : ArrayList<T>() {
    val liveData = MutableLiveData<LocalList<T>>()

    /**
     * Runs before subclass fields are initialised, so an overridden toGson sees them unset here.
     * liveData must stay declared above this block, because set() writes to it.
     */
    init {
        fromJson()?.let { set(it.toList()) }
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int): T {
        return super.removeAt(index)
    }

    fun init(json: String) {
        try {
            set(Gson().fromJson<Collection<T>>(json, type))
        } catch (e: Exception) {
            Logger.e(type.toString(), e.localizedMessage)
        }
    }

    /**
     * clear() neither saves nor notifies, and addAll does only when elements is not empty, so a
     * list emptied by an empty collection is saved and published here.
     */
    fun set(elements: Collection<T>): Boolean {
        val emptied = isNotEmpty() && elements.isEmpty()
        clear()
        if (emptied) saveAndPublish()
        return addAll(elements) || emptied
    }

    override fun addAll(elements: Collection<T>): Boolean {
        val addAll = super.addAll(elements)
        if (addAll) {
            saveAndPublish()
        }
        return addAll
    }

    override fun add(element: T): Boolean {
        val addAll = super.add(element)
        if (addAll) {
            saveAndPublish()
        }
        return addAll
    }

    // commit() writes synchronously. Setting liveData.value requires the main thread.
    private fun saveAndPublish() {
        Core.getInstance().sharedPreferences.edit().putString(key, toGson()).commit()
        liveData.value = this
    }

    open fun toGson(): String {
        return Gson().toJson(this)
    }

    /**
     * Returns null when nothing is stored under key.
     */
    fun fromJson(): List<T>? {
        return Gson().fromJson<List<T>>(
            Core.getInstance().sharedPreferences.getString(key, null),
            type
        )
    }
}
