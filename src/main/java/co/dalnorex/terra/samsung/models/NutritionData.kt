package co.dalnorex.terra.samsung.models

/** One day of meals with the day's nutrient totals, set after the meals are read. */
data class NutritionData(
    var startTimeInMilli: Long,
    var endTimeInMilli: Long,
    var meals: Set<Meals>,
) {
    var calories: Double? = null
    var protein: Double? = null
    var carbohydrate: Double? = null
    var cholesterol: Double? = null
    var dietaryFiber: Double? = null
    var fat: Double? = null
    var sodium: Double? = null
    var sugar: Double? = null
    var vitaminA: Double? = null
    var vitaminC: Double? = null
    var fluidIntake: Double? = null
}
