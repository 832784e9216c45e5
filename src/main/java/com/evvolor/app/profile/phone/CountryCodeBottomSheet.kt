/*
 * Shows a full-height, searchable bottom sheet that lists countries with a flag emoji, name and
 * dial code. Tapping a row passes that country's dial code to the delegate and then dismisses the
 * sheet. On view creation it sets up EmojiCompat and fills the list from the CountryCodes
 * singleton. Each query change rebuilds the adapter with either the full list or the matching
 * countries. The delegate must be set before a row is tapped, because the sheet dismisses even
 * when no delegate is set.
 */
package com.evvolor.app.profile.phone

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.emoji.widget.EmojiTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.AnalyticsBaseBottomSheet
import com.evvolor.app.R.id
import com.evvolor.app.util.listen
import com.evvolor.app.view.BaseAdapter
import com.evvolor.app.view.DividerItemDecoration
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.toFlagEmoji
import com.evvolor.coreui.BindableViewHolder
import com.evvolor.logger.Logger
import java.util.Locale

@StabilityInferred(parameters = 0)
class CountryCodeBottomSheet : AnalyticsBaseBottomSheet(R.layout.bottom_sheet_country) {

    /**
     * Used only as the Logger tag in the EmojiCompat init callbacks below.
     */
    val TAG = "CountryCodeBottomSheet"
    /**
     * Set by the opener before showing the sheet; when null, a tapped row still dismisses the
     * sheet but its dial code goes nowhere.
     */
    var delegate: CountryCodeBottomSheetListener? = null

    override fun getScreenName(): Nothing? {
        return null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no attached context the emoji setup is skipped. Otherwise EmojiCompat.init runs on
        // every view creation of this sheet.
        context?.let {
            val config: EmojiCompat.Config = BundledEmojiCompatConfig(it)

            // Replace all emojis to the newest ones
            config.setReplaceAll(true)
                .registerInitCallback(object : EmojiCompat.InitCallback() {
                    override fun onInitialized() {
                        Logger.d(TAG, "EmojiCompat initialized")
                    }

                    override fun onFailed(throwable: Throwable?) {
                        Logger.d(TAG, "EmojiCompat initialization failed $throwable")
                    }
                })

            // EmojiCompat lets the EmojiTextView in each row draw the flag emoji built from the
            // country code.
            EmojiCompat.init(config)
        }

        requireView().findViewById<SearchView>(R.id.searchCountry).queryHint =
            Dictionary.get("Search_field")

        requireView().findViewById<RecyclerView>(R.id.recyclerViewCountry).apply {
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(this@CountryCodeBottomSheet.context))
            layoutManager = LinearLayoutManager(this@CountryCodeBottomSheet.context)
            // The sheet opens with the full, unfiltered country list.
            adapter = CountryCodeAdapter(CountryCodes.getInstance().getCountries())
        }


        requireView().findViewById<SearchView>(R.id.searchCountry)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Returning false leaves submit handling to the SearchView, since filtering
                    // already happens on every text change.
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Clearing the query restores the full list with a fresh adapter instead of
                    // filtering against an empty string.
                    return if (TextUtils.isEmpty(newText)) {
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewCountry).adapter =
                            CountryCodeAdapter(CountryCodes.getInstance().getCountries())
                        true
                    } else {
                        val filteredCountries: MutableList<Country> = ArrayList()
                        for (country in CountryCodes.getInstance().getCountries()) {
                            // Name and code match case-insensitively as substrings, while the dial
                            // code matches as a plain substring. For example, a country named
                            // Austria with code AT would match "at" through its code and "STR"
                            // through its name.
                            if (country.name.lowercase(Locale.getDefault())
                                    .contains(newText.lowercase(Locale.getDefault())) ||
                                country.dialCode.contains(newText) ||
                                country.code.lowercase(Locale.getDefault())
                                    .contains(newText.lowercase(Locale.getDefault()))
                            ) {
                                filteredCountries.add(country)
                            }
                        }
                        // A new adapter is built on each keystroke, so row positions always index
                        // into the filtered list.
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewCountry).adapter =
                            CountryCodeAdapter(filteredCountries)
                        true
                    }
                }
            })

        // Tapping anywhere on the SearchView, not only its icon, expands it for typing.
        requireView().findViewById<SearchView>(R.id.searchCountry).setOnClickListener {
            requireView().findViewById<SearchView>(R.id.searchCountry).isIconified = false
        }
    }

    override fun onStart() {
        super.onStart()

        // The parent exists only once the view is attached, which is why this runs in onStart. If
        // the parent is not a ViewGroup, the sheet keeps its default height.
        val bottomSheet = (requireView().getParent() as? ViewGroup) ?: return

        bottomSheet.layoutParams.height = (ViewGroup.LayoutParams.MATCH_PARENT)
    }



    /**
     * Inner so that row clicks can reach the sheet's delegate and call dismiss.
     */
    inner class CountryCodeAdapter(dataArray: List<Country>) :
        BaseAdapter<Country, CountryHolder>(dataArray) {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CountryHolder {
            // getItem(position) reads from the list this adapter was built with, so a tap on a
            // filtered list returns the filtered country.
            return CountryHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.country_item, parent, false
                )
            ).listen { position, _ ->
                delegate?.CountryCodeSelected(getItem(position).dialCode)
                dismiss()
            }
        }
    }

    inner class CountryHolder(itemView: View) : BindableViewHolder<Country>(itemView) {

        override fun bind(data: Country, position: Int) {
            // The flag is derived from the country code, not stored in the data.
            itemView.findViewById<EmojiTextView>(R.id.flag).text = data.code.toFlagEmoji()
            itemView.findViewById<DictionaryTextView>(R.id.countryName).text = data.name
            // The plus sign is added for display only; the delegate receives dialCode exactly as
            // stored.
            itemView.findViewById<DictionaryTextView>(R.id.countryCode).text = "+${data.dialCode}"
        }

    }
}
