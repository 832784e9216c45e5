package com.evvolor.app.domains.activity

import androidx.lifecycle.MutableLiveData

import com.evvolor.core.Core

/**
 * A singleton object that keeps track of all the custom activities
 * added by the user.
 *
 * @see ArrayList
 */
object AddedCustomActivities : ArrayList<String>() {

    /**
     * LiveData that notifies observers when the list changes.
     */
    val addedCustomActivitiesLiveData = MutableLiveData<AddedCustomActivities>()

    /**
     * The LiveData property is declared above this block, so it already exists when the addAll
     * override runs here. That override calls setValue, so first access must be on the main
     * thread.
     */
    init {
        val activities =
            Core.getInstance().sharedPreferences.getStringSet("KEY_ADDED_CUSTOM_ACTIVITIES", null)
        // A missing set becomes empty, and addAll then changes nothing and writes nothing.
        this.addAll(activities.orEmpty())
    }

    /**
     * Checks if the given element is contained in the list.
     *
     * @param element the element to check for.
     * @return true if the element is in the list.
     */
    override fun contains(element: String): Boolean {
        return super.contains(element)
    }

    /**
     * Returns the index of the given element in the list, or -1 if not found.
     *
     * @param element the element to find the index for.
     * @return the index of the element in the list.
     */
    override fun indexOf(element: String): Int {
        return super.indexOf(element)
    }

    /**
     * Returns the last index of the given element in the list, or -1 if not found.
     *
     * @param element the element to find the last index for.
     * @return the last index of the element in the list.
     */
    override fun lastIndexOf(element: String): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Returns the size of the list.
     *
     * @return the size of the list.
     */
    override val size: Int
        get() = super.size

    /**
     * Adds an element to the end of the list.
     * If the element was added, the list is saved in shared preferences
     * and a notification is sent to the LiveData observers.
     * @param element The element to add to the list.
     * @return true if the element was added, false otherwise.
     */
    override fun add(element: String): Boolean {
        // The list accepts duplicates, but storage is a set, so duplicates and order are lost on
        // the next load.
        val isAdded = super.add(element)
        if(isAdded) {
            Core.getInstance().sharedPreferences
                .edit()
                .putStringSet("KEY_ADDED_CUSTOM_ACTIVITIES", this.toSet())
                .commit()
            // postValue may be called from any thread; several posts before delivery reach
            // observers as one. Observers get this same mutable instance.
            addedCustomActivitiesLiveData.postValue(this)
        }
        return isAdded
    }

    /**
     * Removes an element from the list.
     * If the element is removed, the list is saved in shared preferences
     * and a notification is sent to the LiveData observers.
     * @param element The element to remove from the list.
     * @return true if the element was removed, false otherwise.
     */
    override fun remove(element: String): Boolean {
        val isRemoved = super.remove(element)
        if(isRemoved) {
            Core.getInstance().sharedPreferences
                .edit()
                .putStringSet("KEY_ADDED_CUSTOM_ACTIVITIES", this.toSet())
                .commit()
            addedCustomActivitiesLiveData.postValue(this)
        }
        return isRemoved
    }

    /**
     * Removes all elements from the list.
     * The stored list is removed from shared preferences.
     */
    override fun clear() {
        // Storage is cleared and LiveData observers are notified.
        super.clear()
        Core.getInstance().sharedPreferences
            .edit()
            .remove("KEY_ADDED_CUSTOM_ACTIVITIES")
            .commit()
        addedCustomActivitiesLiveData.postValue(this)
    }

    /**
     * Adds all elements from the given collection to the list.
     * If any element was added, the list is saved in shared preferences
     * and a notification is sent to the LiveData observers.
     * @param elements The elements to add to the list.
     * @return true if any element was added, false otherwise.
     */
    override fun addAll(elements: Collection<String>): Boolean {
        val isAdded = super.addAll(elements)
        if(isAdded) {
            Core.getInstance().sharedPreferences
                .edit()
                .putStringSet("KEY_ADDED_CUSTOM_ACTIVITIES", this.toSet())
                .commit()
            // setValue here, so addAll must run on the main thread.
            addedCustomActivitiesLiveData.value = this
        }
        return isAdded
    }
}
