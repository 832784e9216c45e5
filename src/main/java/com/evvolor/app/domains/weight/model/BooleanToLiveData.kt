/*
 * Wraps a nullable Boolean in a new LiveData holding it, for use as a switchMap transform.
 */
package com.evvolor.app.domains.weight.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

internal object BooleanToLiveData : (Boolean?) -> LiveData<Boolean> {

    override fun invoke(b: Boolean?): LiveData<Boolean> {
        return MutableLiveData(b)
    }

}
