/*
 * Holds the state of one meal report screen flow: which stage is shown, the foods in the meal
 * being built, the foods added from search, and the meal's date, type and ids. Screens drive it by
 * changing stages through the navigation methods and by adding, editing or removing foods; they
 * react through the observe methods. Foods reach the meal either from an existing meal, from
 * updateMeal, or from search through getFood, addFood and saveFood. reportMeal then turns the
 * selected foods into a Meal on an IO coroutine and returns the outcome on the main thread. The
 * mode set by initialStageByMode decides the first stage, the back behaviour and the breakdown
 * variant.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.meal

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.evvolor.app.domain.nutrition.mapper.NutritionSearchMapper
import com.evvolor.app.domain.nutrition.repository.NutritionRepository
import com.evvolor.app.presentation.nutrition.model.meal.AddedFoodItem
import com.evvolor.app.presentation.nutrition.model.meal.FoodGroup
import com.evvolor.app.presentation.nutrition.model.meal.MealEnum
import com.evvolor.app.presentation.nutrition.model.meal.MealReportMode
import com.evvolor.app.presentation.nutrition.model.meal.MealReportStage
import com.evvolor.app.presentation.nutrition.model.meal.SearchableFoodItem
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.evvolorPreferences
import com.evvolor.app.common.util.nutrition.FoodLibraryConfiguration
import com.evvolor.app.util.AppUtils
import com.evvolor.app.util.AppUtils.toServerString
import com.evvolor.app.util.DateUtils
import com.evvolor.app.util.DateUtils.isToday
import com.evvolor.core.dictionary.Dictionary
import com.evvolor.core.resource.Resource
import com.evvolor.core.resource.Status
import com.evvolor.core.utils.GreaterThenZeroOr
import com.evvolor.core.utils.Utils
import com.evvolor.mealslibrary.db.MealsDatabase
import com.evvolor.mealslibrary.models.Food
import com.evvolor.mealslibrary.models.FoodLibrarySource
import com.evvolor.mealslibrary.models.Meal
import com.evvolor.mealslibrary.models.MealGoal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

class ReportMealViewModel : ViewModel() {
    private val nutritionRepository = NutritionRepository.getImplementation()
    /**
     * Current screen stage; every navigation method ends by writing it here, and observeStage
     * forwards each change.
     */
    private val stageLiveData = MutableLiveData<MealReportStage>()
    /**
     * Only signals; the value is always true, so observers just react to each update.
     */
    private var mealDetailsLiveData = MutableLiveData<Boolean>()
    /**
     * Foods in the meal under construction. It is kept as a mutable list so saveFood, removeFood,
     * editExistingFood and clearData can change it in place.
     */
    private val currentFoods = MediatorLiveData<List<Food>>()
    /**
     * Foods added from search, newest first. saveFood and removeFood change it together with
     * currentFoods at the same positions.
     */
    private val addedSearchableItems = MediatorLiveData<List<AddedFoodItem.AddedFood>>()
    private var mode: MealReportMode = MealReportMode.Manual
    var addToFoodieItem: FoodGroup? = null
    private var mealId: Int? = null
    private var mealServerId: Int? = null
    private var mealType: Int? = null
    private var reportedFor: String? = null
    /**
     * Built in a property initializer, which runs in declaration order, so it depends on
     * nutritionRepository being declared above it.
     */
    private val preFilledItems: LiveData<List<SearchableFoodItem>> = initPreFilledItems()
    var editFoodItem: Food? = null

    /**
     * Starts both lists as empty ArrayLists, so the casts to MutableList in saveFood and
     * removeFood find a list from the start.
     */
    init {
        currentFoods.value = ArrayList()
        addedSearchableItems.value = ArrayList()
        fetchRecommendedMeals()
    }

    fun getStage(): MealReportStage? = stageLiveData.value

    fun setStage(newStage: MealReportStage) {
        stageLiveData.value = newStage
    }

    /**
     * Rebuilds the added search items from every food in the meal. The search screen uses this
     * after coming back from the breakdown.
     */
    fun applyAddedItemsFromMeal(isNeeded: Boolean) {
        if(isNeeded) {
            addedSearchableItems.value = currentFoods.value?.map { AddedFoodItem.AddedFood(it) }?.toMutableList()
        }
    }

    /**
     * Recent foods come first and recommended items second. When an id appears in both, the recent
     * entry is kept.
     */
    private fun initPreFilledItems(): LiveData<List<SearchableFoodItem>> {
        // Asks for twice as many meals as there are recent slots, because meals can share foods.
        // With a count of 5, up to 10 meals are read and at most 5 distinct foods are kept. Meals
        // from the FatSecret library are skipped.
        val recentItems = MealsDatabase.getInstance().mealsDao
            .getLastMeals(nutritionRepository.getRecentSearchCount() * 2)
            .map { meals ->
                meals.asSequence()
                    .filter { it.foodLib != FoodLibrarySource.FatSecret }
                    .flatMap { it.foodItems }
                    .distinctBy { it.foodId }
                    .take(nutritionRepository.getRecentSearchCount())
                    .map { NutritionSearchMapper.toSearchableFoodItem(it) }
                    .toList()
            }

        // Read once, when the view model is created; every later emission of recent items is
        // merged with this same value.
        val recommendedItems = nutritionRepository.getRecommendedItems()

        // The set collects ids; add returns false for an id already seen, so later duplicates are
        // filtered out.
        return recentItems.map { recent ->
            val seenIds = HashSet<Any?>()
            (recent + recommendedItems).filter { seenIds.add(it.id) }
        }
    }
    fun updateMealDetails() {
        mealDetailsLiveData.value = true
    }


    // ---------------------------- Navigation -------------------------

    fun addIngredient(item: FoodGroup) {
        addToFoodieItem = item
        setStage(MealReportStage.AddFoodItem)
    }

    /**
     * The stage change is dispatched to the main thread instead of running inline, so it happens
     * after the caller returns.
     */
    fun editIngredient(item: Food?) {
        viewModelScope.launch(Dispatchers.Main) {
            editFoodItem = item
            setStage(MealReportStage.EditFoodItem)
        }
    }

    fun editIngredientFromSearch(foodItem: Food?, foodItemName: String?) {
        editFoodItem = foodItem
        val stage = MealReportStage.EditSearchableFoodItem
        // The food name goes to the next screen through the stage's extras bundle under
        // FOOD_ITEM_NAME; a null name leaves the extras untouched.
        foodItemName?.let { stage.extras = Bundle().apply { putString("FOOD_ITEM_NAME", it) } }
        setStage(stage)
    }

    fun setMealType(type: Int) {
        mealType = type
    }

    fun getMealType(): MealEnum.Type? {
        // The stored int is used as an index into the constants, so it must be a valid ordinal of
        // MealEnum.Type.
        return mealType?.let { MealEnum.Type.values()[it] }
    }

    fun updateMeal(meal: List<FoodGroup>) {
        // Flattens all groups into one list and replaces the meal's foods with it.
        currentFoods.value = meal.flatMap { it.items }.toMutableList()
    }

    fun setFullDate(date: String) {
        this.reportedFor = date
    }

    fun isFoodieReport() = mode == MealReportMode.Foodie

    fun isManualReport() = mode == MealReportMode.Manual

    /**
     * isEditingMeal covers both edit modes, while isFoodie covers both camera-based modes.
     */
    fun isEditingMeal() = mode == MealReportMode.Edit || mode == MealReportMode.FoodieEdit

    fun isFoodie() = mode == MealReportMode.FoodieEdit || mode == MealReportMode.Foodie

    // ---------------------------- Meal Report -------------------------

    private fun prepareMealForLogging(): Meal? {
        // Returns null when no date or food list has been set yet. reportMeal then stops without
        // calling its completion.
        val mealDate = getMealDate()
        val foodItems = currentFoods.value

        if (mealDate == null || foodItems == null) return null

        // Only selected foods are sent; navigateToMealBreakdown marks every food selected before
        // the breakdown is shown.
        val selectedFoods = MealsUtils.removeUnselectedFoodItems(foodItems as MutableList<Food>).toList()
        // The same date is formatted twice: the true flag gives the reportedFor string, and the
        // plain call gives the calendar date.
        val reportedFor = mealDate.toServerString(true)
        val calendarDate = mealDate.toServerString()
        val meal = Meal(
            foodItems = selectedFoods,
            serverId = mealServerId,
            date = calendarDate,
            reportedFor = reportedFor,
        )

        mealId?.let { meal.id = it }
        // When no type was set, the meal defaults to Breakfast's ordinal.
        meal.type = mealType ?: MealEnum.Type.Breakfast.ordinal
        meal.reportedAt = Utils.convertDateToServerString(Date(),true)
        // The meal is marked as not yet synced, and the report time is the moment of logging.
        meal.synced = 0
        meal.food_library_source = FoodLibraryConfiguration.getInstance().type
        MealsUtils.fillNullFields(meal)
        return meal
    }

    /**
     * Replaces the first food with the same foodId. The list is reassigned even when nothing
     * matched, so observers always get a notification.
     */
    fun editExistingFood(foodToReplace: Food?) {
        if (foodToReplace == null) return
        val foods = currentFoods.value as? MutableList<Food> ?: return
        val index = foods.indexOfFirst { it.foodId == foodToReplace.foodId }
        if(index != -1) {
            foods[index] = foodToReplace
        }
        currentFoods.value = foods

    }

    fun getFoodieMealDateFormat(): String? {
        val originalDate = reportedFor ?: return null
        val date = AppUtils.toDate(originalDate, true)
        // Returns the time, then a comma, then the day. It uses the today label when the date is
        // today, and also when day formatting returns null.
        val dayRepresentation = when {
            date.isToday() -> Dictionary.get("Day_navigation_today")
            else -> DateUtils.formatToDayInMonth(date) ?: Dictionary.get("Day_navigation_today")
        }
        return Utils.timeFormat(date) + ", " + dayRepresentation
    }

    fun getMealDate(): Date? = reportedFor?.let { AppUtils.toDate(it, true) }

    /**
     * Completion reports true when the result carries no meal ids or no server id. Otherwise it
     * stores the server id for later edits and reports whether the result succeeded.
     */
    fun reportMeal(goal: MealGoal?, completion: (Boolean) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val meal = prepareMealForLogging() ?: return@launch
            val result = nutritionRepository.reportMeal(meal, goal)
            viewModelScope.launch(Dispatchers.Main) {
                val mealIds = result.data
                val serverId = mealIds?.firstOrNull()?.serverId
                if(mealIds == null || serverId == null) {
                    completion(true)
                }
                else {
                    saveMealServerId(serverId)
                    completion(AppUtils.isSuccessful(result))
                }
            }
        }
    }
    fun saveMealServerId(serverId: Int?) {
        serverId?.let { mealServerId = it }
    }
    fun saveMealId(id: Int?) {
        id?.let { mealId = it }
    }

    /**
     * Keeps the time of the current reportedFor and takes only the date part from the argument;
     * setMealTimeOnly does the reverse.
     */
    fun setMealDateOnly(date: Date) {
        val convertedDate = DateUtils.setDateOnly(reportedFor, date)
        setFullDate(convertedDate)
    }

    fun setMealTimeOnly(date: Date) {
        val convertedDate = DateUtils.setTimeOnly(reportedFor, date)
        setFullDate(convertedDate)
    }

    /**
     * Sets the mode before the stage, because handleBackFromBreakdown, navigateToMealBreakdown and
     * the is... checks all read it.
     */
    fun initialStageByMode(mode: MealReportMode) {
        this.mode = mode
        setStage(when (mode) {
            MealReportMode.Manual -> MealReportStage.ManualSearch
            MealReportMode.Foodie -> MealReportStage.CameraScreen
            MealReportMode.Edit, MealReportMode.FoodieEdit -> MealReportStage.MealBreakdown
        })
    }

    fun handleBackFromBreakdown() {
        setStage(when (mode) {
            // Manual reports go back to search with flags to restore the previous query and to
            // rebuild the added items from the meal. The edit modes cancel the flow instead.
            MealReportMode.Manual -> MealReportStage.ManualSearch.apply {
                extras = Bundle().apply {
                    putBoolean("RESTORE_SEARCH", true)
                    putBoolean("APPLY_ADDED_SEARCHABLE_ITEMS_FROM_MEAL", true)
                }
            }
            MealReportMode.Foodie -> MealReportStage.CameraScreen
            MealReportMode.Edit, MealReportMode.FoodieEdit -> MealReportStage.Cancel
        })
    }
    fun getFood(item: SearchableFoodItem, completion: (Resource<Food>) -> Unit) {
        // A cached food counts only if it has at least one serving. In that case completion runs
        // at once on the caller's thread; otherwise the food is fetched on IO and returned on the
        // main thread.
        val hasServings = (item.cachedFood?.servings?.serving?.isNotEmpty() == true)
        if (item.cachedFood != null && hasServings) {
            completion(Resource.success(item.cachedFood))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val foodResult = nutritionRepository.getFood(item)
            viewModelScope.launch(Dispatchers.Main) {
                completion(foodResult)
            }
        }
    }

    /**
     * On success, the label is set and the food is added to both lists. It is also cached on the
     * item, so a later getFood for the same item skips the network.
     */
    fun addFood(item: SearchableFoodItem, foodLabel: String? ,completion: (Boolean) -> Unit) {
        getFood(item) {
            val isSuccessful = it.status == Status.SUCCESS
            if (isSuccessful) {
                it.data?.let { food ->
                    food.foodLabel = foodLabel
                    saveFood(food)
                    item.cachedFood = food
                }
            }

            viewModelScope.launch(Dispatchers.Main) {
                completion(isSuccessful)
            }
        }

    }

    fun saveFood(food: Food?) {
        if(food == null) return
        // Both lists are changed in place and then reposted so observers are notified. postValue
        // lets this run from either thread.
        val updatedAddedItems = addedSearchableItems.value as? MutableList<AddedFoodItem.AddedFood>
        // Inserting at index 0 in both lists keeps the same position pointing to the same food,
        // which removeFood relies on.
        updatedAddedItems?.add(0, AddedFoodItem.AddedFood(food))
        addedSearchableItems.postValue(addedSearchableItems.value)

        val updatedCurrentFoods = currentFoods.value as? MutableList<Food>
        updatedCurrentFoods?.add(0, food)
        currentFoods.postValue(currentFoods.value)
    }

    fun removeFood(index: Int) {
        val updatedAddedItems = addedSearchableItems.value as? MutableList<AddedFoodItem.AddedFood>
        updatedAddedItems?.removeAt(index)
        addedSearchableItems.postValue(addedSearchableItems.value)

        val updatedCurrentFoods = currentFoods.value as? MutableList<Food>
        updatedCurrentFoods?.removeAt(index)
        currentFoods.postValue(currentFoods.value)
    }

    private fun fetchRecommendedMeals() {
        // The stored id defaults to 0. The fetch runs only when GreaterThenZeroOr returns a
        // non-null value for it.
        val mealTypeId = evvolorPreferences.getInt("recommended_meals_type_id", 0)
        GreaterThenZeroOr(mealTypeId)?.let {
            nutritionRepository.fetchRecommendedMeals(it)
        }
    }

    private fun ensureAllSelected() {
        currentFoods.value?.forEach { it.isSelected = true }
    }

    fun getMealServerId(): Int? {
        return mealServerId
    }

    /**
     * ManualSearch cancels the whole flow, and AddFoodItem goes back to the breakdown. Any other
     * stage is left unchanged.
     */
    fun cancelSearch() {
        val newStage = when (getStage()) {
            MealReportStage.ManualSearch -> MealReportStage.Cancel
            MealReportStage.AddFoodItem -> MealReportStage.MealBreakdown
            else -> null
        }
        newStage?.let{ setStage(it) }

    }
    // ---------------------------- Meal Data -------------------------

    fun clearData() {
        (currentFoods.value as? MutableList<Food>)?.clear()
        mealServerId = null
        mealId = null
    }

    /**
     * Copies the meal's foods into a mutable list, so the in-place edits done elsewhere can work
     * on it.
     */
    fun initFoodItems(existingMeal: Meal) {
        val foodItems = existingMeal.foodItems.toMutableList()
        currentFoods.value = foodItems
    }

    /**
     * The added search items are cleared because they have already been merged into currentFoods
     * by saveFood. A Foodie report opens the breakdown in edit mode.
     */
    fun navigateToMealBreakdown() {
        ensureAllSelected()
        (addedSearchableItems.value as? MutableList<AddedFoodItem.AddedFood>)?.clear()
        setStage(when {
            isFoodieReport() -> MealReportStage.MealBreakdownInEditMode
            else -> MealReportStage.MealBreakdown
        })
    }

    fun observeStage(owner: LifecycleOwner, action: (MealReportStage) -> Unit) {
        stageLiveData.observe(owner) { action(it) }
    }

    fun observeMealDetails(owner: LifecycleOwner, action: () -> Unit) {
        mealDetailsLiveData.observe(owner) { action() }
    }

    fun observeCurrentFoods(owner: LifecycleOwner, action: (List<Food>) -> Unit) {
        currentFoods.observe(owner) { action(it) }
    }

    fun observeAddedSearchableItems(owner: LifecycleOwner, action: (List<AddedFoodItem>) -> Unit) {
        addedSearchableItems.observe(owner) { action(it) }
    }

    fun observePreFilledItems(owner: LifecycleOwner, action: (List<SearchableFoodItem>) -> Unit) {
        preFilledItems.observe(owner) { action(it) }
    }

}
