/*
 * Holds one nutrition record as a mutable object with two strings, name and type, and 42 nullable
 * Double nutrient amounts whose units the class does not fix. Every property defaults to null, so
 * a caller can build an empty instance and set only the values it has.
 */
package co.dalnorex.terra.samsung.models

/**
 * As a data class, equals, hashCode, toString and copy cover all 44 constructor properties.
 * Because every property is var, changing one after the instance is stored in a hash-based set or
 * map changes its hash code.
 */
data class Meals(
  var name: String? = null,
  var fiber: Double? = null,
  var cholesterol: Double? = null,
  var calories: Double? = null,
  var biotin: Double?= null,
  var caffeine: Double? = null,
  var calcium: Double? = null,
  var caloriesFromFat: Double? = null,
  var chloride: Double? = null,
  var chromium: Double? = null,
  var copper: Double? = null,
  var folate: Double? = null,
  var folicAcid: Double? = null,
  var iodine: Double? = null,
  var iron: Double? = null,
  var magnesium: Double? = null,
  var manganese: Double? = null,
  var molybdenum: Double? = null,
  var monounsaturatedFat: Double? = null,
  var niacin: Double? = null,
  var pantothenicAcid: Double? = null,
  var phosphorus: Double? = null,
  var polyunsaturatedFat: Double? = null,
  var potassium: Double? = null,
  var protein: Double? = null,
  var riboflavin: Double? = null,
  var saturatedFat: Double? = null,
  var selenium: Double? = null,
  var sodium: Double? = null,
  var sugar: Double? = null,
  var thiamin: Double? = null,
  var totalCarbohydrate: Double? = null,
  var totalFat: Double? = null,
  var transFat: Double? = null,
  var unsaturatedFat: Double? = null,
  var vitaminA: Double? = null,
  var vitaminB12: Double? = null,
  var vitaminB6: Double? = null,
  var vitaminC: Double? = null,
  var vitaminD: Double? = null,
  var vitaminE: Double? = null,
  var vitaminK: Double? = null,
  var zinc: Double? = null,
  var type: String? = null
)
