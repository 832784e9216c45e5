/*
 * Renders food search results as rows showing a capitalized name, an optional serving label, an
 * optional calorie label and an add button. Tapping a row or its button hands the item to one of
 * the constructor callbacks, along with a completion lambda that the callback must invoke to
 * restore the row. While the row waits for that lambda, a loader replaces the button. The
 * adapter-wide isEditInProgress flag blocks edit taps on every row until the current edit
 * completes. A successful add plays an animation whose listener hides the button during playback
 * and rewinds and reshows it at the end.
 */
package com.evvolor.app.presentation.nutrition.adapter.meal

import android.animation.Animator
import android.view.LayoutInflater
import android.view.ViewGroup
import com.evvolor.app.adapters.AnalyticsListAdapter
import com.evvolor.app.databinding.ViewSearchableFoodItemBinding
import com.evvolor.app.presentation.nutrition.adapter.diffutil.SearchableFoodItemDiffCallback
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.app.presentation.nutrition.model.meal.ServingEnum
import com.evvolor.app.util.AppUtils.capitalizeFirstLetter
import com.evvolor.app.util.AppUtils.formatNumber
import com.evvolor.app.util.AppUtils.hide
import com.evvolor.app.util.AppUtils.show
import com.evvolor.app.util.toVisibility
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.dictionary.DictionaryTextView
import com.evvolor.core.utils.replacePlaceHolder
import com.evvolor.coreui.BindableViewHolder

/**
 * Adapter displaying searchable food items.
 * It contains the name, calories and serving information as well as an "Add" button.
 */
open class SearchFoodsAdapter(
    private val onAddFoodItem: (SearchableFoodItem, (Boolean) -> Unit) -> Unit,
    private val onEditItem: (SearchableFoodItem, () -> Unit) -> Unit,
) : AnalyticsListAdapter<SearchableFoodItem, BindableViewHolder<Nothing>>(SearchableFoodItemDiffCallback()) {

    /**
     * The renamed getter keeps this property's nullable accessor from clashing on the JVM with the
     * getSegmentTag override below.
     */
    @get:JvmName("segmentTagOrNull")
    var segmentTag: ArrayList<String>? = null
    /**
     * A null tag list is reported as an empty list.
     */
    override fun getSegmentTag(): ArrayList<String> = segmentTag ?: arrayListOf()
    /**
     * Shared by all rows and cleared only by onEditItem's completion lambda, so if that lambda is
     * never invoked, no row accepts another edit tap.
     */
    internal var isEditInProgress = false
    override var useListExposedEvent: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<Nothing> {
        return ItemVH(ViewSearchableFoodItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = currentList.size

    /**
     * The cast holds because onCreateViewHolder creates only ItemVH instances.
     */
    override fun onBindViewHolder(holder: BindableViewHolder<Nothing>, position: Int) {
        (holder as ItemVH).bind(currentList[position], position)
    }

    override fun getItemName(position: Int): String = currentList[position].itemName

    inner class ItemVH(val binding: ViewSearchableFoodItemBinding) :
        BindableViewHolder<SearchableFoodItem>(binding.root) {
        private val animationListener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                binding.addButton.hide()
            }

            override fun onAnimationEnd(animation: Animator) {
                // Rewinding to the first frame keeps the finished animation off screen and makes
                // the next play start from the beginning.
                binding.itemAddedAnimation.progress = 0f
                binding.addButton.show()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        }

        init {
            binding.itemAddedAnimation.addAnimatorListener(animationListener)
        }

        override fun bind(data: SearchableFoodItem, position: Int) {
            binding.root.setOnClickListener {
                // Ignores repeated taps while an edit callback is still pending.
                if (isEditInProgress) return@setOnClickListener
                isEditInProgress = true
                binding.loader.show()

                binding.addButton.hide()

                onEditItem(data) {
                    binding.loader.hide()
                    binding.addButton.show()
                    isEditInProgress = false
                }
            }
            binding.foodNameLabel.text = data.itemName.capitalizeFirstLetter()
            val servingQty = data.servingQty
            val servingUnit = data.servingUnit
            if (servingQty != null && servingUnit != null) {
                val quantity = servingQty.toFloat()
                // A zero quantity leaves qty empty, so servingQty 0 with unit "cup" shows " cup".
                val qty = if (quantity != 0f) quantity.formatNumber() else ""

                // Grams use a dictionary template with qty filled into its placeholder, while
                // other units show the raw unit text.
                binding.servingLabel.text = if (servingUnit == ServingEnum.GRAMS.key) {
                    Dictionary.get("General_amount_grams_label").replacePlaceHolder(qty)
                } else "$qty $servingUnit"
                binding.servingLabel.show()
            } else binding.servingLabel.hide()


            binding.caloriesLabel.visibility = (data.calories != null).toVisibility()
            data.calories?.let {
                // Calories are shown as a whole number through the Meal_calories text key.
                binding.caloriesLabel.setTextKey("Meal_calories", it.toFloat().formatNumber(0))
            }
            binding.addButton.setOnClickListener {
                binding.loader.show()
                it.hide()
                // On true, the animation plays and its end listener brings the button back. On
                // false, the button is shown again at once.
                onAddFoodItem(data) { loaded ->
                    binding.loader.hide()
                    if (loaded) {
                        binding.itemAddedAnimation.playAnimation()
                    } else binding.addButton.show()
                }
            }
        }

        /**
         * Hides both labels. The next bind shows them again if the item has serving or calorie
         * data.
         */
        fun hideInfo() {
            binding.caloriesLabel.hide()
            binding.servingLabel.hide()
        }
    }
}
