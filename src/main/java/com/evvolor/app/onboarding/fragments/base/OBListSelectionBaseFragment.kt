/*
 * Base for onboarding screens that show a list of choices. A subclass calls setUiComponents once
 * its view exists; this restores the earlier selection, binds the list adapter and fills the
 * texts, icon and buttons. Item taps and the confirm button both pass the first selected index to
 * nextSelected, and when there is no next step a tap moves on at once. validate checks that
 * something is chosen. save writes the chosen values through saveScreenChoice and keeps their
 * positions in preferences under a key built from the concrete class name, which getIndexes reads
 * back on the next setup.
 */
package com.evvolor.app.onboarding.fragments.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.evvolor.app.R
import com.evvolor.app.EvvolorPreferences
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.notNullOrEmpty
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryButton
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.putAny

abstract class OBListSelectionBaseFragment :
    OBBaseFragment(com.abbott.adc.freestyle.mfs.us.R.layout.ob_list_selection_base_fragment) {

    override val hasOption = false
    /**
     * Set only through setUiComponents. The adapter, validate and save all read selection state
     * straight from these items.
     */
    var items: List<SimpleChoicesAdapter.SimpleChoiceItem> = emptyList()
        private set
    private var multiSelectable = false
    /**
     * Affects behaviour only through updateNextButton, and only while a next step exists.
     */
    private var mustSelectOne = true

    /**
     * Configures the list, the optional texts, the icon and the buttons.
     */
    fun setUiComponents(
        items: List<SimpleChoicesAdapter.SimpleChoiceItem>,
        headline: String? = null,
        title: String? = null,
        errorText: String? = null,
        subtitle: String? = null,
        confirmBtnText: String = "Next_button",
        optionalBtnText: String? = null,
        @DrawableRes iconRes: Int = 0,
        mustSelectOne: Boolean = true,
        multiSelectable: Boolean = false,
        onItemSelected: ((SimpleChoicesAdapter.SimpleChoiceItem, Int) -> Unit)? = null
    ) {
        // 1) Store our data and restore the saved selection
        this.items = items
        this.multiSelectable = multiSelectable
        this.mustSelectOne = mustSelectOne

        // Restores positions stored by saveIndexes for this class. With no stored value or invalid
        // JSON, the empty default leaves nothing preselected. This runs before the adapter is
        // built so restored items appear selected.
        val specialCases = getIndexes(listOf<Int>()) as List<Int>
        for (index in specialCases) {
            items[index].isSelected = true
        }
        updateNextButton()

        // 2) Configure RecyclerView (without a next button a selection moves on directly)
        requireView().findViewById<RecyclerView>(R.id.rvObChooser).adapter =
            SimpleChoicesAdapter(items, multiSelectable) { item, index ->
                onItemSelected?.invoke(item, index)

                // The caller's callback runs first. Then either the screen advances on the tap,
                // passing the first selected index (-1 when none), or only the confirm button
                // state is refreshed.
                if (!hasNext) {
                    nextSelected(items.indexOfFirst { it.isSelected })
                } else {
                    updateNextButton()
                }
            }


        // 3) Configure the optional TextViews
        initTextView(requireView().findViewById<DictionaryTextView>(R.id.txtHeadline), headline)
        initTextView(requireView().findViewById<DictionaryTextView>(R.id.txtTitle), title)
        initTextView(requireView().findViewById<DictionaryTextView>(R.id.txtSubtitle), subtitle)
        initTextView(requireView().findViewById<DictionaryTextView>(R.id.chooseErrorLbl), errorText)

        // 4) Icon
        requireView().findViewById<ImageView>(R.id.chooseIcon).apply {
            setImageResource(iconRes)
            // Resource 0 means no icon, so the view is hidden rather than left empty.
            if (iconRes == 0) {
                AppUtils.hide(this)
            }
        }

        // 5) Next button
        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).apply {
            // Takes a dictionary key, not display text; the default key is Next_button.
            setTextKey(confirmBtnText)
        }

        // 6) Optional button
        optionalBtnText?.let {
            requireView().findViewById<DictionaryButton>(R.id.optionalBtn).apply {
                setTextKey(it)
            }
        }

        requireView().findViewById<DictionaryButton>(R.id.confirmBtn).setOnClickListener {
            // In multi-select mode only the first selected position is passed on.
            nextSelected(items.indexOfFirst { it.isSelected })
        }
    }

    /// Enables the confirm button only when an item is selected, if there is a next step and a choice is required
    private fun updateNextButton() {
        // In any other case the button's enabled state is not changed here.
        if (hasNext && mustSelectOne) {
            requireView().findViewById<DictionaryButton>(R.id.confirmBtn).isEnabled =
                items.any { it.isSelected }
        }
    }

    /**
     * Valid when there are no items or one is selected; shows the error label otherwise.
     */
    override fun validate(): Boolean {
        val isValid = items.isEmpty() || items.any { it.isSelected }

       // an empty label collapses, a filled one keeps its space
        requireView().findViewById<TextView>(R.id.chooseErrorLbl).visibility =
            if (isValid) {
                (if (requireView().findViewById<TextView>(R.id.chooseErrorLbl).text.isEmpty()) View.GONE else View.INVISIBLE)

            } else {
                View.VISIBLE
            }

        return isValid
    }

    /** Shows [text] as-is when it holds a line break or is empty, otherwise its dictionary entry; hides the view when there is none. */
    private fun initTextView(view: DictionaryTextView, text: String?) {
        if (text?.contains("\n") == true || text == "") {
            view.text = text
        } else {
            Dictionary.getOrNull(text)?.notNullOrEmpty()?.let { view.text = it } ?: AppUtils.hide(view)
        }
    }

    override fun save() {
        val selectedIds = items.withIndex()
            .filter { it.value.isSelected }
            .map { it.value.value ?: (it.index + 1) }
        saveScreenChoice(selectedIds.toIntArray())
        // Positions are stored 0-based, separately from the ids, so setUiComponents can reselect
        // the same rows.
        saveIndexes()
    }

    fun saveById(ids: List<Int>) {
        // Stores the caller's ids directly. Saved positions are not updated, so a later setup
        // restores the previous selection.
        saveScreenChoice(ids.toIntArray())
    }

    private fun saveIndexes() {
        val indices = items.withIndex().filter { it.value.isSelected }.map { it.index }.toIntArray()
        EvvolorPreferences.edit()
            .putAny("selectedIndexes:${this::class.java.simpleName}",  indices)
            ?.commit()
    }

    private fun getIndexes(default: Any?): Any? {
        val json = EvvolorPreferences
            .getString("selectedIndexes:${this::class.java.simpleName}", null)
            ?: return default
        return try {
            // Parsed into a generic value because the caller decides what shape to expect.
            Gson().fromJson(json, Any::class.java)
        } catch (ex: JsonSyntaxException) {
            default
        }
    }

    companion object
}
