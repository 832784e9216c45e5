/*
 * Presents a gender choice list during onboarding and stores the picked value on the user.
 * onViewCreated maps listData into choice items, with each entry's key looked up in Dictionary for
 * the label and its id as the value. It falls back to the two built-in items when that chain
 * yields null. save then takes the selected item's value as an Int, writes it to UserEvvolor and
 * saves the cache.
 */
package com.evvolor.app.onboarding.fragments

import android.os.Bundle
import android.view.View

import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.app.onboarding.fragments.base.OBListSelectionBaseFragment
import com.evvolor.app.onboarding.generic.SimpleChoicesAdapter
import com.evvolor.app.util.notNullOrEmpty
import com.evvolor.core.UserEvvolor
import com.evvolor.core.dictionary.Dictionary

class OBGenderListFragment : OBListSelectionBaseFragment() {
    override var hasNext: Boolean = false

    /**
     * Built-in male and female choices with values 1 and 2; these are the codes save stores when
     * no list data arrives.
     */
    private val defaultList = listOf(
        SimpleChoicesAdapter.SimpleChoiceItem(
            Dictionary.get("Gender_male"),
            R.drawable.ic_gender_option_male,
            value = 1
        ),
        SimpleChoicesAdapter.SimpleChoiceItem(
            Dictionary.get("Gender_female"),
            R.drawable.ic_gender_option_female,
            value = 2
        )
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val itemList = listData?.notNullOrEmpty()?.map { genderItem ->
            Pair(genderItem.getIcon(context, R.drawable.ic_gender_option_male), genderItem)
        }?.map { (icon, data) ->
            SimpleChoicesAdapter.SimpleChoiceItem(Dictionary.get(data.key), icon, value = data.id)
        }

        setUiComponents(
            items = itemList ?: defaultList,
            title = "OB_gender_title",
            iconRes = R.drawable.ic_gender_icon
        )
    }

    override fun save() {
        super.save()
        // first throws when no item is selected, and a null value skips both the gender update and
        // the cache write.
        items.first { it.isSelected }.value?.toInt()?.let {
            UserEvvolor.getInstance().setGender(it)
            UserEvvolor.saveToCache()
        }
    }

    override fun getScreenName(): String = "Select Gender"
}
