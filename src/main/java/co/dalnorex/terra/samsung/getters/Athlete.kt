/*
 * Holds a health store handle, two identifiers and a Gson instance, plus an empty string shared
 * across all instances.
 */
package co.dalnorex.terra.samsung.getters

import co.dalnorex.terra.samsung.HealthStoreManager
import com.google.gson.Gson

class Athlete(private val store: HealthStoreManager, private val devId: String, private val uniqueId: String) {
    private val gson = Gson()

    companion object {
        private var athleteData = ""
    }
}
