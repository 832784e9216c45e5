package com.evvolor.app.domains.weight.model

import androidx.lifecycle.LiveData

/**
 * Restituisce il LiveData farmaci così com'è, senza trasformarlo
 */
internal object WeightTovMedicationIdentity : (LiveData<Pair<Boolean, String?>>) -> LiveData<Pair<Boolean, String?>> {
    /**
     * Returns the same instance, so observers see the source LiveData directly.
     */
    override fun invoke(it: LiveData<Pair<Boolean, String?>>): LiveData<Pair<Boolean, String?>> = it
}
