/*
 * Holds three LiveData streams and fills them from EducationalLibraryManager: the topics, a
 * topic's items grouped by content type, and the paged "see more" list for one type. Each fetch
 * posts a loading state on the main thread, calls the manager on the IO dispatcher, then posts the
 * result back on the main thread. Callers set the topic (setTopicId) and the type (onViewMore) on
 * the manager first, and later fetches read that selection. The companion functions mark a lesson
 * or article read locally and send the save request without needing a view model instance.
 */
package com.evvolor.app.educational

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvolor.app.educational.api.EducationalContentRequest
import com.evvolor.app.educational.content.adapter.EducationalAdapterItem
import com.evvolor.app.educational.content.managers.EducationalLibraryManager
import com.evvolor.app.educational.content.managers.EducationalRecommendationsManager
import com.evvolor.app.educational.content.model.EducationalContentType
import com.evvolor.app.educational.content.model.EducationalFooterItem
import com.evvolor.app.educational.content.model.EducationalItem
import com.evvolor.app.educational.content.model.EducationalTopicItem
import com.evvolor.app.educational.content.model.EducationalTypeListItem
import com.evvolor.app.educational.lessons.SavedLessonGroups
import com.evvolor.app.util.error.ErrorType
import com.evvolor.core.api.callbacks.EmptyCallback
import com.evvolor.core.api.callbacks.RenewTokenCallback
import com.evvolor.core.api.callbacks.SaveCallback
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class EducationViewModel() : ViewModel() {

	private val topicsLiveData = MutableLiveData<Resource<ArrayList<EducationalTopicItem>>>()
	private val educationalItemsLiveData = MutableLiveData<Resource<ArrayList<EducationalAdapterItem>>>()
	/**
	 * This is the EducationalLibraryManager object itself, so the topic and type selected through
	 * this view model are held in that shared object.
	 */
	private val dataManager = EducationalLibraryManager
	private val topicItemsLiveData = MutableLiveData<Resource<ArrayList<EducationalTypeListItem>>>()

	companion object {
		// The lesson is marked read in SavedLessonGroups before the request is enqueued. The same
		// request is passed to both RenewTokenCallback and SaveCallback.
		fun updateReadLesson(lessonId: Int) {
			SavedLessonGroups.markLessonRead(lessonId)
			val request = EducationalContentRequest.SaveLesson(lessonId)
			request.enqueue(SaveCallback(RenewTokenCallback(EmptyCallback(), request), request))
		}

		// A null id does nothing: no local mark and no request.
		fun updateReadArticle(articleId: String?) {
			articleId?.let {
				EducationalRecommendationsManager.markArticleRead(articleId)
				val request = EducationalContentRequest.SaveArticle(articleId)
				request.enqueue(SaveCallback(RenewTokenCallback(EmptyCallback(), request), request))
			}
		}
	}

	/**
	 * Every stream starts as loading with no data, so observers show a loading state before the
	 * first fetch.
	 */
	init {
		topicItemsLiveData.value = Resource.loading(null)
		topicsLiveData.value = Resource.loading(null)
		educationalItemsLiveData.value = Resource.loading(null)
	}

	fun setTopicId(id: String) {
		dataManager.setTopicId(id)
	}

	/**
	 * The list is reset to loading before the type changes, so items of the previous type are not
	 * shown under the new one.
	 */
	fun onViewMore(type: EducationalContentType) {
		educationalItemsLiveData.value = Resource.loading(null)
		dataManager.setSelectedType(type)
	}

	fun canFetchMore(): Boolean = dataManager.canFetchMoreItems

	/**
	 * The loading value keeps the items already fetched for the selected type and adds a Loading
	 * footer, so the list stays visible while the next page loads.
	 */
	fun fetchViewMore() {
		viewModelScope.launch(Dispatchers.IO) {
			viewModelScope.launch(Dispatchers.Main) {
				educationalItemsLiveData.value = Resource.loading(getItemsWithFooter(ErrorType.Loading))
			}
			val result = dataManager.fetchMoreItems()
			viewModelScope.launch(Dispatchers.Main) {
				educationalItemsLiveData.value = Resource(result.status, addErrorFooterIfNeeded(result), result.message)
			}
		}
	}

	/**
	 * Copies the selected type's items into a new list and appends one footer. For example, 10
	 * items become 11 entries with the footer last.
	 */
	private fun getItemsWithFooter(type : ErrorType): ArrayList<EducationalAdapterItem> {
		val itemsWithFooter = arrayListOf<EducationalAdapterItem>()
		itemsWithFooter.addAll(dataManager.getSelectedTypeItems())
		itemsWithFooter.add(EducationalFooterItem(type))
		return itemsWithFooter
	}

	/**
	 * On ERROR the result data is ignored, and the current items get a GeneralError footer.
	 * Otherwise the result data is copied with no footer.
	 */
	private fun addErrorFooterIfNeeded(result: Resource<ArrayList<EducationalItem>>): ArrayList<EducationalAdapterItem> =
		if (result.status == Status.ERROR) {
			getItemsWithFooter(ErrorType.GeneralError)
		} else {
			ArrayList<EducationalAdapterItem>(result.data)
		}

	fun getSeeMoreItems(): MutableLiveData<Resource<ArrayList<EducationalAdapterItem>>> = educationalItemsLiveData

	fun fetchTopicItems() {
		viewModelScope.launch(Dispatchers.IO) {
			viewModelScope.launch(Dispatchers.Main) {
				topicItemsLiveData.value = Resource.loading(null)
			}
			val result = dataManager.fetchTopicItems()
			viewModelScope.launch(Dispatchers.Main) {
				topicItemsLiveData.value = result
			}
		}
	}

	fun getTopicItems(): MutableLiveData<Resource<ArrayList<EducationalTypeListItem>>> = topicItemsLiveData

	/**
	 * The outer job is returned so a caller can join or cancel it. The nested launches are its
	 * children, so joining also waits for the final assignment on the main thread.
	 */
	fun fetchTopics(): Job {
		return viewModelScope.launch(Dispatchers.IO) {
			launch(Dispatchers.IO) {
				launch(Dispatchers.Main) {
					topicsLiveData.value = Resource.loading(null)
				}
				val result = dataManager.fetchTopics()
				launch(Dispatchers.Main) {
					topicsLiveData.value = result
				}
			}
		}
	}

	fun getTopics(): MutableLiveData<Resource<ArrayList<EducationalTopicItem>>> = topicsLiveData

	fun getSelectedTopicTitleKey(): String = dataManager.getSelectedTopicTitleKey()

	fun getSelectedTypeTitleKey(): String = dataManager.getSelectedTypeTitleKey()

	/**
	 * Resetting to loading keeps the previous topic's items from showing when another topic is
	 * opened.
	 */
	fun clearTopicItems() {
		topicItemsLiveData.value = Resource.loading(null)
	}

	fun getTopicID() = dataManager.getTopicID()

	fun getSelectedType(): String? = dataManager.getSelectedType()
}
