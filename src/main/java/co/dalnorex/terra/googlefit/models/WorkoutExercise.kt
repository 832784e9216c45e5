package co.dalnorex.terra.googlefit.models

/**
 * The exercise and resistance type are raw Int codes, and every field may be null.
 */
data class WorkoutExercise(
    val workoutExercise: Int?,
    val reps: Int?,
    val resistanceType: Int?,
    val resistance:Float?,
    val duration:Int?
)
