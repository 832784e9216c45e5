/*
 * Gives periodic work a random first delay within one four-hour period.
 */
package app.work

import androidx.work.PeriodicWorkRequest
import java.util.concurrent.TimeUnit
import kotlin.random.Random

private val PERIODIC_JOB_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(4L).toInt()

/**
 * Four hours is 14,400,000 ms. nextInt gives 0 to 14,399,999, and adding one yields a delay from 1
 * to 14,400,000 ms.
 */
fun PeriodicWorkRequest.Builder.setRandomInitialDelay(): PeriodicWorkRequest.Builder {
    val minMillis = 1
    val maxMillis = PERIODIC_JOB_INTERVAL_MILLIS
    require(minMillis <= maxMillis) { "min: $minMillis larger than max: $maxMillis" }
    // Random delay between minMillis and maxMillis, both inclusive
    setInitialDelay((Random.nextInt(maxMillis - minMillis + 1) + minMillis).toLong(), TimeUnit.MILLISECONDS)
    return this
}
