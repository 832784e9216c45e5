/*
 * Wraps a search text field, cancel button, optional search button and loader into one view backed
 * by a shared SearchBarViewModel. init fetches the view model from the given owner, wires the text
 * watcher and observes search state; in Auto mode each edit reschedules a search 750 ms later,
 * while in Manual mode only the search button or the keyboard search action starts one. Both paths
 * go through performSearch, which runs validateAction, hands the query and searchAction to the
 * view model and sends an analytics event. init must run before observeState, observeResults or
 * restoreState, because they read the lateinit viewModel.
 */
package com.evvolor.app.presentation.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initSearchFieldFocused
import com.evvolor.analytics.models.uiComponents.initSearchFieldReturnResults
import com.evvolor.analytics.models.uiComponents.initSearchFieldSearching
import com.evvolor.app.R
import com.evvolor.app.databinding.EvvolorSearchBarViewBinding
import com.evvolor.app.presentation.common.model.SearchBarState
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.common.viewmodel.SearchBarViewModel
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.hideKeyboard
import com.evvolor.app.util.toVisibility
import com.evvolor.core.dictionary.DictionaryEditText
import com.evvolor.core.resource.Resource
import com.evvolor.core.utils.NotEmptyOr

/**
 * Fills segmentName and segmentTag from the segment view contract; every analytics report built
 * here reads them at send time.
 */
@SuppressLint("CustomViewStyleable")
class EvvolorSearchBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), evvolor.com.widgets.segment.EvvolorSegmentView {
    /**
     * Assigned only in init; any earlier access throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: SearchBarViewModel
    /**
     * Holds the one pending debounced search so the next keystroke can remove it before posting a
     * new one.
     */
    private var debounceRunnable: Runnable? = null
    /**
     * Bound to the main looper, so debounced searches run on the UI thread alongside the view
     * updates.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    var segmentValue: String? = null
    override var segmentTag: ArrayList<String>? = null
    override var segmentName: String = ""
    var segmentVersion: evvolor.com.widgets.segment.SegmentVersion = evvolor.com.widgets.segment.SegmentVersion.VERSION2
    /**
     * Read by defaultValidationAction at call time; 2 by default and lowered to 1 by
     * handleManualSearch, so "a" is rejected in Auto mode but accepted in Manual mode.
     */
    private var minimumTextLength = 2
    /**
     * Kept so restoreState can detach and reattach this same watcher.
     */
    private var textChangedListener: TextWatcher? = null
    private var searchMode: SearchMode = SearchMode.Auto

    private var _binding: EvvolorSearchBarViewBinding? = null
    /**
     * Non-null once the init block has inflated the layout; nothing here clears it.
     */
    private val binding get() = _binding!!

    init {
        // attachToRoot is true, so the layout's children are added directly to this
        // ConstraintLayout.
        _binding = EvvolorSearchBarViewBinding.inflate(LayoutInflater.from(context), this, true)
        initView()
    }

    private fun initView() {
        binding.run {
            // The container's selected state follows focus; analytics are reported only when focus
            // is gained, not lost.
            etSearch.setOnFocusChangeListener { _, hasFocus ->
                editTextContainer.isSelected = hasFocus
                if (hasFocus) reportSearchFocused()
            }
        }
    }

    fun init(
        owner: ViewModelStoreOwner,
        lifecycleOwner: LifecycleOwner,
        searchMode: SearchMode = SearchMode.Auto,
        segmentName: String,
        entityName: String? = null,
        tags: ArrayList<String>?,
        validateAction: (String) -> Boolean = ::defaultValidationAction,
        searchAction: suspend (String) -> Resource<out List<Any>>,
    ) {
        // ViewModelProvider returns the same instance for the same owner and class, so search bars
        // sharing an owner share state and results.
        viewModel = ViewModelProvider(owner)[SearchBarViewModel::class.java]
        this.segmentName = segmentName
        this.segmentTag = tags
        this.searchMode = searchMode

        binding.apply {
            // Manual setup runs before the watcher is added, so minimumTextLength is already 1 by
            // the time any text arrives.
            if (searchMode == SearchMode.Manual) {
                handleManualSearch(this, entityName, validateAction, searchAction)
            }

            etSearch.apply {
                val debounceTextWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // In auto mode the search runs only after typing pauses for 750 ms
                        if (searchMode == SearchMode.Auto) {
                            // Typing "abc" quickly posts, removes and reposts the runnable on each
                            // key, so only the search for the latest text fires, 750 ms after the
                            // last change.
                            debounceRunnable?.let { mHandler.removeCallbacks(it) }
                            debounceRunnable = object : Runnable {
                                override fun run() {
                                    performSearch(
                                        s.toString(),
                                        validateAction = validateAction,
                                        searchAction = searchAction
                                    )
                                }
                            }
                            debounceRunnable?.let { mHandler.postDelayed(it, 750) }
                        }

                        // In both modes, empty text hides cancel, disables the search button and
                        // cancels view model work; in Auto mode the debounced search is still
                        // posted with "", and the default validator rejects it because 0 < 2.
                        if (s.isNullOrEmpty()) {
                            binding.cancelButton.hide()
                            binding.searchButton.isEnabled = false
                            viewModel.cancel()
                        } else if (searchMode == SearchMode.Manual) {
                            binding.cancelButton.show()
                            binding.searchButton.isEnabled = true
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int,
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int,
                    ) {
                    }
                }
                addTextChangedListener(debounceTextWatcher)
                textChangedListener = debounceTextWatcher
            }

            // The loader shows only while Searching; cancel is hidden during a search and shown
            // afterwards if text remains, and is otherwise left unchanged.
            viewModel.state.observe(lifecycleOwner) { state ->
                val searching = state == SearchBarState.Searching
                loader.visibility = searching.toVisibility()
                if (!searching && !binding.etSearch.text.isNullOrEmpty()) {
                    binding.cancelButton.show()
                } else if (searching) {
                    binding.cancelButton.hide()
                }
            }

            cancelButton.run {
                setOnClickListener {
                    // Clearing the text fires the watcher with empty input, which runs the reset
                    // branch above.
                    binding.etSearch.text?.clear()
                }
                // Inside run the left side is the cancel button's own segmentTag, so it receives
                // the bar's tags for its own reporting.
                segmentTag = this@EvvolorSearchBar.segmentTag
            }
        }
    }

    fun observeState(lifecycleOwner: LifecycleOwner, action: (SearchBarState) -> Unit) {
        // Adds a second observer on the same LiveData that init observes; requires init to have
        // run.
        viewModel.state.observe(lifecycleOwner) { action(it) }
    }

    fun <T> observeResults(
        lifecycleOwner: LifecycleOwner,
        segmentSearchedResults: (List<T>?) -> String,
        searchResult: (String, List<T>?) -> Unit,
        action: (List<T>) -> Unit,
    ) {
        // A null or empty list, or one that is not a List, calls noResults instead of action;
        // either way searchResult and the report receive the query as it reads at delivery time,
        // with size 0 for null.
        viewModel.searchResults.observe(lifecycleOwner) { searchResults ->
            @Suppress("UNCHECKED_CAST")
            val results = searchResults as? List<T>
            if (results.isNullOrEmpty()) {
                viewModel.noResults()
            } else {
                action(results)
            }
            val query = binding.etSearch.text.toString()
            searchResult(query, results)
            reportSearchedResults(
                query,
                segmentSearchedResults(results),
                results?.size ?: 0
            )
        }
    }

    fun restoreState(query: String, results: List<Any>?) {
        // Does nothing when NotEmptyOr yields null for the query.
        query.NotEmptyOr()?.let {
            binding.etSearch.run {
                // Removing the watcher stops setText from scheduling a search or running the
                // empty-text reset; the results come from restoreSearchState instead.
                removeTextChangedListener(textChangedListener)
                setText(query)
                addTextChangedListener(textChangedListener)
            }

            viewModel.restoreSearchState(results)
        }
    }

    /**
     * Works only when the field's context is itself an AppCompatActivity; otherwise it neither
     * focuses the field nor shows the keyboard.
     */
    fun showKeyboard() {
        binding.etSearch.let { editText ->
            (editText.context as? AppCompatActivity)?.let { activity ->
                editText.requestFocus()
                val insetsController = WindowCompat.getInsetsController(
                    activity.window,
                    editText
                )
                insetsController.show(WindowInsetsCompat.Type.ime())
            }
        }
    }

    /**
     * Shared by the Auto debounce and by both Manual triggers; a query that fails validateAction
     * causes neither a search nor a report.
     */
    internal fun performSearch(
        query: String, validateAction: (String) -> Boolean,
        searchAction: suspend (String) -> Resource<out List<Any>>,
    ) {
        if (validateAction(query)) {
            viewModel.search(query, searchAction)
            reportSearchingEvent(query)
        }
    }

    private fun reportSearchedResults(query: String, results: String, size: Int) {
        // Each report uses a fresh builder with the current segmentName and segmentTag.
        UiComponentsBuilder().initSearchFieldReturnResults(
            segmentName,
            query,
            size,
            results
        ).sendReport(
            segmentTag = segmentTag
        )
    }

    private fun reportSearchFocused() {
        UiComponentsBuilder().initSearchFieldFocused(
            segmentName
        ).sendReport(
            segmentTag = segmentTag
        )
    }

    private fun reportSearchingEvent(query: String) {
        UiComponentsBuilder().initSearchFieldSearching(
            segmentName,
            query
        ).sendReport(
            segmentTag = segmentTag
        )
    }

    private fun defaultValidationAction(text: String): Boolean {
        // With the default limit of 2, "ab" passes and "a" fails.
        return text.length >= minimumTextLength
    }

    private fun handleManualSearch(
        it: EvvolorSearchBarViewBinding,
        entityName: String?,
        validateAction: (String) -> Boolean,
        searchAction: suspend (String) -> Resource<out List<Any>>,
    ) {
        // Set before any search can run, so the default validator accepts single-character queries
        // in Manual mode.
        minimumTextLength = 1
        it.searchButton.run {
            show()
            setOnClickListener {
                // The button click is reported only when an entityName was passed to init.
                entityName?.let { it1 ->
                    AnalyticsUtils.reportButton(
                        name = it1,
                        text = binding.searchButton.text.toString(),
                        segmentTag = this@EvvolorSearchBar.segmentTag
                    )
                }
                manualSearch(binding, this@EvvolorSearchBar, validateAction, searchAction)
            }
        }

        it.etSearch.apply {
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    manualSearch(binding, this@EvvolorSearchBar, validateAction, searchAction)
                    // The keyboard is hidden only after a search action; returning true below
                    // consumes every editor action, including those that are not search.
                    context.hideKeyboard(findViewById<DictionaryEditText>(R.id.etSearch))
                }
                true
            }
        }
    }

    private fun manualSearch(
        it: EvvolorSearchBarViewBinding,
        evvolorSearchBar: EvvolorSearchBar,
        validateAction: (String) -> Boolean,
        searchAction: suspend (String) -> Resource<out List<Any>>,
    ) {
        // Reads the field at the moment of the click or key action, not any earlier snapshot.
        val query = it.etSearch.text.toString()
        evvolorSearchBar.performSearch(query, validateAction, searchAction)
    }

    enum class SearchMode {
        Manual, Auto
    }

    companion object
}
