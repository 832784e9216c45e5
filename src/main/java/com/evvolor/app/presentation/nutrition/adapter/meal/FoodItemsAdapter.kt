/*
 * Shows a list of Food entries, with each row's layout chosen by isEditMode, which is fixed at
 * construction. Every row shows an amount and a capitalized name. Outside edit mode it adds a dot
 * and calories; in edit mode it adds an edit button and a checkbox instead. Checkbox taps write
 * the selection back into the Food object, call dataListener and report an analytics event; edit
 * taps call editListener and report a button event. updateIngredients swaps the list and
 * dispatches DiffUtil changes, while selectAll sets every entry's selection and rebinds all rows.
 */
package com.evvolor.app.presentation.nutrition.adapter.meal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.evvolor.app.R
import com.evvolor.app.adapters.AnalyticsAdapter
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.adapter.diffutil.FoodsDiffUtil
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.mealslibrary.models.Food

import kotlinx.android.synthetic.main.view_item_food_item.view.*

/**
 * Adapter class to display a food list.
 */
@StabilityInferred(parameters = 0)
class FoodItemsAdapter : AnalyticsAdapter<Food, RecyclerView.ViewHolder> {
    override var useListExposedEvent = false
    // Starts empty with the first constructor and is seeded by the second. It is replaced
    // wholesale by updateIngredients.
    var dataList: List<Food> = arrayListOf()
    private val isEditMode: Boolean
    private val editListener: (Food) -> Unit
    private val dataListener: () -> Unit

    constructor(
        isEditMode: Boolean,
        editListener: (Food) -> Unit,
        dataListener: () -> Unit
    ) {
        this.isEditMode = isEditMode
        this.editListener = editListener
        this.dataListener = dataListener
    }

    constructor(
        list: List<Food>,
        isEditMode: Boolean,
        editListener: (Food) -> Unit,
        dataListener: () -> Unit
    ) {
        dataList = list
        this.isEditMode = isEditMode
        this.editListener = editListener
        this.dataListener = dataListener
    }

    // The JvmName rename keeps this property's generated getter from clashing on the JVM with the
    // getSegmentTag() override below.
    @get:JvmName("segmentTagOrNull")
    var segmentTag: ArrayList<String>? = FoodieFeature.segmentTag
    // A null tag falls back to an empty list.
    override fun getSegmentTag(): ArrayList<String> = segmentTag ?: arrayListOf()

    override fun getItemName(position: Int): String {
        // Out-of-range positions give an empty string instead of throwing.
        return if (position >= 0 && position < dataList.size) {
            dataList[position].displayName.orEmpty()
        } else {
            ""
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.view_item_food_item, parent, false)
        return FoodieIngredientItemVH(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ): Unit = with(dataList[position]) {
        // Serving calories may be null, and then setTextKey receives a null argument.
        val weightAmount = this.serving?.calories
        val amount = MealsUtils.getDisplayAmountAndUnit(this)
        holder.itemView.apply {
            weight.text = amount
            title.text = AppUtils.capitalizeFirstLetter(displayName)
            // Dot and calories appear only outside edit mode, while the edit button and checkbox
            // appear only in edit mode.
            viewDot.visibility = (!isEditMode).toVisibility()
            calories.apply {
                visibility = (!isEditMode).toVisibility()
                setTextKey(
                    "Meal_calories",
                    weightAmount?.let { AppUtils.formatNumber(weightAmount) })
            }

            edit.apply {
                visibility = isEditMode.toVisibility()
                setOnClickListener {
                    // this@with is the Food bound at this position when the listener was set.
                    editListener(this@with)
                    this@with.displayName?.let { mealName ->
                        AnalyticsUtils.reportButton("edit ingredient", mealName, segmentTag)
                    }
                }
            }
            checkbox.apply {
                visibility = isEditMode.toVisibility()
                // The checkbox state is restored from the model, so a recycled view shows this
                // entry's selection rather than the previous one's.
                isSelected = this@with.isSelected
                setOnClickListener {
                    // The view is toggled first and then its state is copied into the Food,
                    // keeping the two in step before dataListener lets the owner react.
                    it.isSelected = !it.isSelected
                    this@with.isSelected = it.isSelected
                    dataListener.invoke()
                    MealBreakdownAdapter.reportCheckboxEvent(
                        it.isSelected,
                        this@with.displayName,
                        segmentTag
                    )
                }
            }
        }
    }

    fun updateIngredients(ingredients: ArrayList<Food>) {
        val oldItems = dataList
        dataList = ingredients
        // FoodsDiffUtil receives the new list first and the old list second, with move detection
        // on. dataList is reassigned before dispatch, so the notified changes match getItemCount.
        val diffResult =
            DiffUtil.calculateDiff(FoodsDiffUtil(ingredients, oldItems), true)
        diffResult.dispatchUpdatesTo(this)
    }

    fun selectAll(isSelected: Boolean) {
        // Mutates the Food objects in place. notifyDataSetChanged then rebinds every row so the
        // checkboxes reflect the change.
        dataList.forEach { it.isSelected = isSelected }
        notifyDataSetChanged()
    }

    // A plain holder; onBindViewHolder reaches its views through synthetic accessors on itemView.
    inner class FoodieIngredientItemVH(view: View) : RecyclerView.ViewHolder(view)
}
