/*
 * Describes one workout exercise by integer exercise, rep count, resistance type, resistance and
 * duration fields, all nullable.
 */
package co.dalnorex.terra.googlefit.models

data class WorkoutExercise(
    val workoutExercise: Int?,
    val workoutRepCount: Int?,
    val workoutResistanceType: Int?,
    val workoutResistance:Float?,
    val workoutDuration:Int?
)
