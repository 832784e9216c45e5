/*
 * Lists the food groups of a meal, each row showing the group name, its summed calories and a
 * nested ingredient list driven by its own FoodItemsAdapter. Edit mode, flipped by toggleEditMode,
 * swaps the calorie label for a selection checkbox and an add-ingredient button, then rebinds
 * every row. Checkbox clicks and nested list changes write selection into the shared FoodGroup
 * objects and then pass a copy of dataList to dataListener, so the host reads current state from
 * that callback or from getMeal. update swaps in a new list through a DiffUtil pass and forwards
 * the old and new lists to the base adapter's updateData.
 */
package com.evvolor.app.presentation.nutrition.adapter.meal

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.analytics.builders.UiComponentsBuilder
import com.evvolor.analytics.models.uiComponents.initCheckboxPressed
import com.evvolor.app.adapters.AnalyticsAdapter
import com.evvolor.app.features.FoodieFeature
import com.evvolor.app.presentation.common.util.AnalyticsUtils
import com.evvolor.app.presentation.nutrition.adapter.diffutil.FoodGroupDiffUtil
import com.evvolor.app.presentation.nutrition.model.meal.FoodGroup
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.toVisibility
import com.evvolor.mealslibrary.models.Food
import kotlinx.android.synthetic.main.view_item_meal_breakdown.view.*

class MealBreakdownAdapter(
    var dataList: List<FoodGroup>,
    private val editIngredientListener: (Food) -> Unit,
    private val addIngredientListener: (FoodGroup) -> Unit,
    private val dataListener: (List<FoodGroup>) -> Unit
) : AnalyticsAdapter<FoodGroup, RecyclerView.ViewHolder>()
{
    // Starts with an empty list, so no rows appear until update is called.
    constructor(
        editIngredientListener: (Food) -> Unit,
        addIngredientListener: (FoodGroup) -> Unit,
        dataListener: (List<FoodGroup>) -> Unit
    ) : this(
        ArrayList(),
        editIngredientListener,
        addIngredientListener,
        dataListener
    )

    override var useListExposedEvent: Boolean = true

    override fun getItemName(position: Int): String {
        // Out-of-range positions yield an empty name instead of throwing.
        return if (position in dataList.indices) dataList[position].itemName.orEmpty() else ""
    }

    // JvmName renames the generated getter so it does not clash on the JVM with the overridden
    // getSegmentTag, which returns an empty list when this property is null.
    @get:JvmName("segmentTagOrNull")
    var segmentTag: ArrayList<String>? = FoodieFeature.segmentTag
    override fun getSegmentTag(): ArrayList<String> = segmentTag ?: arrayListOf()

    // Setting this directly does not rebind rows; toggleEditMode also calls notifyDataSetChanged.
    var isEditMode: Boolean = false

    inner class FoodieItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View =
            layoutInflater.inflate(R.layout.view_item_meal_breakdown, parent, false)
        return FoodieItemVH(view)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        with(holder.itemView) {
            // The separator is hidden only on the first row, so lines appear between groups.
            this.separator.visibility = (position != 0).toVisibility()
            // The header is shown and titled only when the group has a name.
            data.itemName?.let { foodName ->
                AppUtils.show(this.foodGroupContainer)
                this.title.text = with(AppUtils) { foodName.capitalizeFirstLetter() }
            }
            initCalories(this, data)
            initAddIngredient(this, data)
            // A new nested adapter is built on every bind with the current isEditMode, so rows
            // pick up the mode after each rebind; ingredient taps go to editIngredientListener and
            // nested changes trigger handleDataListener.
            val adapter = FoodItemsAdapter(isEditMode,
                { selected ->
                    editIngredientListener.invoke(selected)
                },
                {
                    handleDataListener()
                }
            ).apply {
                segmentName = this@with.rvIngredients.segmentName
                segmentTag = this@MealBreakdownAdapter.segmentTag
                // The nested adapter gets its own copy of the group's item list.
                val list = ArrayList(data.items)
                updateIngredients(list)
            }
            this.rvIngredients.apply {
                this.adapter = adapter
                this.usePressEvent = false
                this.segmentTag = this@MealBreakdownAdapter.segmentTag
            }
            this.checkbox.apply {
                this.isSelected = data.isSelected

                // The checkbox appears only in edit mode and only for named groups.
                this.visibility = (isEditMode && data.itemName != null).toVisibility()
                this.setOnClickListener {
                    // The new state is stored on the FoodGroup and pushed to every nested
                    // ingredient before the host is notified, so the list it receives already
                    // carries the selection.
                    it.isSelected = !it.isSelected
                    data.isSelected = it.isSelected
                    adapter.selectAll(it.isSelected)
                    handleDataListener()
                    // Analytics event
                    reportCheckboxEvent(it.isSelected, data.itemName, this.segmentTag)
                }
            }
        }
    }

    // Underlines the label, reports the press for analytics, then hands this group to
    // addIngredientListener; the button shows only in edit mode.
    private fun initAddIngredient(view: View, data: FoodGroup) =
        with(view.addIngredientBtn) {
            val label = this.addIngredientLabel
            with(AppUtils) { label.underline() }
            setOnClickListener {
                // Analytics button report
                AnalyticsUtils.reportButton(
                    "new ingredient",
                    this.addIngredientLabel.text.toString(),
                    segmentTag = FoodieFeature.segmentTag
                )
                addIngredientListener.invoke(data)
            }
            this.visibility = isEditMode.toVisibility()
        }

    // Sums each item's calories as Double through MealsUtils.sumOfNutrient and fills the
    // "Meal_calories" text key with the formatted total; shown only outside edit mode and for
    // named groups.
    private fun initCalories(view: View, data: FoodGroup) =
        with(view.calories) {
            val caloriesSum =
                with(MealsUtils) { data.sumOfNutrient { it.calories?.toDouble() } }
            this.setTextKey("Meal_calories", with(AppUtils) { caloriesSum.formatNumber() })
            this.visibility = (!isEditMode && data.itemName != null).toVisibility()
        }

    private fun handleDataListener() {
        // The receiver gets a new list, though its FoodGroup objects are the same instances this
        // adapter binds.
        dataListener.invoke(dataList.toMutableList())
    }

    fun toggleEditMode() {
        isEditMode = !isEditMode
        notifyDataSetChanged()
    }

    // dataList is replaced before updates are dispatched, so rows bound during dispatch read the
    // new list; FoodGroupDiffUtil receives the new list first and move detection is on.
    fun update(newData: ArrayList<FoodGroup>) {
        val oldList = this.dataList
        this.dataList = newData
        val diffUtil = FoodGroupDiffUtil(newData, oldList)
        val diffRes = DiffUtil.calculateDiff(diffUtil, true)
        diffRes.dispatchUpdatesTo(this)
        
        // Report the update only when every group has a name
        if (newData.all { it.itemName != null })
            super.updateData(oldList, newData)
    }

    // Returns a new list holding the current groups.
    fun getMeal(): MutableList<FoodGroup> {
        return dataList.toMutableList()
    }

    companion object {
        fun reportCheckboxEvent(selected: Boolean, foodItem: String?, segmentTag: ArrayList<String>?) {
            // Groups without a name send no checkbox report.
            if (foodItem == null) return
            UiComponentsBuilder()
                .initCheckboxPressed(
                   foodItem,
                    selected
                )
                .sendReport(segmentTag = segmentTag)
        }
    }
}
