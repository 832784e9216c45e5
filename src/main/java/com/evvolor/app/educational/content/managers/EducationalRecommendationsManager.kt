/*
 * Keeps the educational recommendations in memory, exposes them through LiveData streams and
 * stores them as JSON in preferences. A fetch never replaces the list at once: the result goes
 * into pendingData, the homepage stream gets the new items at once and dataFetched turns true. The
 * full list, the stored copy and the filters change only when applyPendingData is called. The init
 * block restores the stored list, then builds hide, sections and filteredSections from liveData
 * and filteredItemsLiveData. Subscribers get per-screen views filtered by appScreen.
 */
package com.evvolor.app.educational.content.managers

import androidx.core.content.edit
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.educational.api.EducationalContentRequest
import com.evvolor.app.educational.content.model.EducationalContentScreen
import com.evvolor.app.educational.content.model.EducationalContentType
import com.evvolor.app.educational.content.model.EducationalRecommendationsData
import com.evvolor.app.educational.content.model.FirebaseRecommendationsData
import com.evvolor.app.educational.content.model.RecommendationItem
import com.evvolor.app.educational.util.EducationalJSONObject
import com.evvolor.app.util.AppUtils
import com.evvolor.core.api.callbacks.GeneralCallback
import com.evvolor.logger.Logger
import java.util.SortedMap
import kotlin.comparisons.compareBy
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton, so this state is shared by the whole process; LiveData requires every value
 * assignment here to run on the main thread.
 */
object EducationalRecommendationsManager {

    private const val LOCAL_EDUCATIONAL_CONTENT = "LOCAL_EDUCATIONAL_CONTENT"
    private const val ED = "EducationalContent"

    // Fetched data, waiting to be applied
    private var pendingData: EducationalRecommendationsData? = null
    // Last imported data, used as cache
    internal var data: ArrayList<RecommendationItem> = arrayListOf<RecommendationItem>()
    /**
     * After addAll this holds the same list object as data, so saveItemAsLast and markArticleRead
     * change what observers see without a new emission.
     */
    private val liveData = MutableLiveData<ArrayList<RecommendationItem>>() // All items

    private val hpItemsLiveData = MutableLiveData<ArrayList<RecommendationItem>>() // items in hp
    private val dataFetched = MutableLiveData<Boolean>()
    val hide: LiveData<Boolean>
    private var filtersList: List<EducationalContentType> = listOf()
    private val filteredItemsLiveData = MutableLiveData<List<RecommendationItem>>()
    private val sections: LiveData<SortedMap<String, List<RecommendationItem>>>
    private val filteredSections: LiveData<SortedMap<String, List<RecommendationItem>>>

    /**
     * The stored list is restored before the derived streams are built; switchMap results compute
     * only while they are observed.
     */
    init {
        dataFetched.value = false

        // Restore saved data, if exists
        fromJSON()?.let {
            addAll(it)
        }

        // Reads the field data rather than the emitted list; after clear both are empty, so this
        // gives true.
        hide = liveData.switchMap {
            MutableLiveData(data.isEmpty())
        }

        // Sections sorted by screen.. no filter applied
        sections = liveData.switchMap {
            // Every new emission of the full list resets any chosen filter to an empty list.
            clearFilters()

            // The !! throws if an item has no appScreen; a screen missing from order gets index -1
            // and sorts first.
            MutableLiveData(it.groupBy { recItem -> recItem.appScreen!! }.toSortedMap(
                compareBy { screen -> EducationalContentScreen.order.indexOf(screen) }))
        }

        // Sections sorted by screen.. filtering applied (user has chosen a filter)
        filteredSections = filteredItemsLiveData.switchMap {
            MutableLiveData(it.groupBy { recItem -> recItem.appScreen!! }.toSortedMap(
                compareBy { screen -> EducationalContentScreen.order.indexOf(screen) }))
        }
    }

    /**
     * Matches on id alone, so when an id appears under several screens the earliest entry wins.
     */
    fun getSpecificItem(id: String): RecommendationItem? = data.firstOrNull { it.id == id }

    /**
     * addAll calls this first, so an import with no items still leaves memory, the streams and the
     * stored JSON empty.
     */
    fun clear() {
        data.clear()
        liveData.value = arrayListOf()
        hpItemsLiveData.value = arrayListOf()
        evvolorPreferences.edit { remove(LOCAL_EDUCATIONAL_CONTENT) }
        pendingData = null
    }

    private fun addAll(data: EducationalRecommendationsData): Boolean {
        clear()
        // Replaces all current data
        val addDataResult = data.items?.let { this.data.addAll(it) } ?: false

        if (addDataResult) {// Notify observers
            liveData.value = this.data
            hpItemsLiveData.value = this.data
            setFiltersList()

            // Save locally, data will be restored when app is restored from background
            saveLocally()
        }
        return addDataResult
    }

    private fun saveLocally() {
        evvolorPreferences.edit { putString(LOCAL_EDUCATIONAL_CONTENT, toGson()) }
    }

    /**
     * Homepage items come straight from the fetch and bypass data, so the homepage can run ahead
     * of the other screens.
     */
    private fun applyHPItems(data: EducationalRecommendationsData) { hpItemsLiveData.value = data.items }

    /**
     * Does nothing when nothing is pending; otherwise it imports and sets dataFetched back to
     * false for the subscribers.
     */
    fun applyPendingData() {
        pendingData?.let {
            addAll(it)
            pendingData = null
            dataFetched.value = false
        }
    }

    /**
     * Reorders without emitting, for example [A, B, C] with A becomes [B, C, A], and the new order
     * is stored.
     */
    fun saveItemAsLast(id: String?, appScreen: String?) {
        id?.let {
            // Find item...
            val item = findItemById(it, appScreen)
            item?.let { theItem ->
                // Save item as last
                data.remove(theItem) // Remove item
                data.add(theItem) // Add at last position
                saveLocally()

                Logger.d(ED, "moving item to end of list (id: $id)")
            }
        }
    }

    private fun findItemById(id: String?, appScreen: String?): RecommendationItem? {
        return data.firstOrNull { it.id == id && it.appScreen == appScreen }
    }

    fun fetchData() {
        // Only refresh data when feature is enabled
        if (isOpen()) {
            Logger.d(ED, "Fetching new content from '/get-recommendations' API")
            EducationalContentRequest.GetRecommendations().enqueue(object : GeneralCallback<JSONObject?>() {
                override fun onResponse(response: JSONObject?) {
                    // A null or unsuccessful response only reaches failure, which just logs.
                    if (AppUtils.isResponseSuccessful(response) && response != null) {
                        // Test response model
                        try {
                            // A JSONException from building this wrapper is caught and printed,
                            // and the pending data stays as it was.
                            val educationalJson = EducationalJSONObject(response)
                            val fetchedData = Gson().fromJson(educationalJson.jsonString, FirebaseRecommendationsData::class.java)
                            Logger.d(ED, "handleFetchedData")
                            handleFetchedData(fetchedData)

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    else {
                        failure("evvolor-error")
                    }
                }

                override fun failure(message: String) {
                    Logger.d(ED, "Refresh educational content: Failed")
                }
            })
        }
    }

    /**
     * Each fetch overwrites any earlier unapplied pendingData.
     */
    internal fun handleFetchedData(data: FirebaseRecommendationsData) {
        pendingData = EducationalRecommendationsData(data.items)
        // Save HP items to LiveData, the fetched data replaces HP items
        applyHPItems(pendingData!!)
        // Notify observers
        dataFetched.value = true
    }

    /**
     * The feature counts as off until the EDUCATIONAL_CONTENT flag has been stored as true.
     */
    fun isOpen(): Boolean = evvolorPreferences.getBoolean("EDUCATIONAL_CONTENT", false)

    private fun toGson(): String = Gson().toJson(EducationalRecommendationsData(this.data))

    /**
     * With no stored entry getString gives null, and Gson returns null for null input, so init
     * skips the restore.
     */
    private fun fromJSON(): EducationalRecommendationsData? {
        return try {
            Gson().fromJson(
                evvolorPreferences.getString(LOCAL_EDUCATIONAL_CONTENT, null),
                EducationalRecommendationsData::class.java
            )
        } catch (e: JSONException) { null
        } catch (e: JsonParseException) { null }
    }

    /**
     * Marks every item with this id under any screen and stores the change, but emits nothing.
     */
    fun markArticleRead(contentId: String) {
        data.filter { it.id == contentId }.forEach {
            it.isRead = true
        }
        evvolorPreferences.edit {
            putString(LOCAL_EDUCATIONAL_CONTENT, toGson())
        }
    }

    /**
     * @param observer Function to be called when data is updated
     *        prototype: void obj(ArrayList<RecommendationItem>)
     */
    fun subscribeToContent(domain: EducationalContentScreen, viewLifecycleOwner: LifecycleOwner,
                           observer: (recommendations: ArrayList<RecommendationItem>) -> Unit) {
        domainContentLiveData(domain).observe(viewLifecycleOwner) {
            observer.invoke(it)
        }
    }

    /**
     * @param action method called when HP data is fetched, from API.
     *        prototype: void obj(Boolean) // True only when data was fetched
     */
    fun subscribeToFetchAction(viewLifecycleOwner: LifecycleOwner, action: (fetched: Boolean) -> Unit) {
        dataFetched.observe(viewLifecycleOwner) { newDataAvailable ->
            action.invoke(newDataAvailable)
        }
    }

    /**
     * Homepage reads hpItemsLiveData, which after a fetch already holds the pending items, while
     * other screens read liveData. Each call creates a new mapped LiveData.
     */
    private fun domainContentLiveData(screen: EducationalContentScreen): LiveData<ArrayList<RecommendationItem>> {
        return when (screen) {
            EducationalContentScreen.Homepage -> hpItemsLiveData
            else -> liveData
        }.map { items -> ArrayList(items.filter { it.appScreen == screen.value }) }
    }

    private fun setFiltersList() {
        // Types with no matching enum id are dropped and duplicates keep the order they first
        // appear in, so item types x, y, x give [All, X, Y].
        val filters = data.mapNotNull { item -> EducationalContentType.values().firstOrNull { it.id == item.type } }.distinct().toMutableList()
        filters.add(0, EducationalContentType.All)
        filtersList = filters
    }

    //region User actions

    internal fun clearFilters() {
        // An empty list makes filteredSections emit an empty map.
        filteredItemsLiveData.value = listOf()
    }

    //endregion

    fun refreshContent(data: FirebaseRecommendationsData) {
        // Takes the same route as a network fetch but skips the isOpen check and the request.
        handleFetchedData(data)
    }
}
