/*
 * Shared ViewModel holding one observable height per domain screen; each starts with no value
 * until one is posted.
 */
package com.evvolor.app.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class FragmentsScreenHeightModel : ViewModel() {
    val mealDomainHeight = MutableLiveData<Int>()
    val weightDomainHeight = MutableLiveData<Int>()
    val activityDomainHeight = MutableLiveData<Int>()
    val medicationDomainHeight = MutableLiveData<Int>()

}
