package com.evvolor.iscale

/**
 * Results received from iScale
 */
data class ScaleResult(val weight:Double,
                       val scaleGeneration:Int,
                       val bmr:Long,
                       val bodyFat:Double,
                       val bodyWater:Double,
                       val muscle:Double,
                       val bone:Double,
                       val visceralFat:Double)
