/*
 * Holds the bottom bar's state for all fragments of one activity: the chosen tab type, the tab to
 * highlight, and a requested domain.
 */
package com.evvolor.app.hp.bottomBar

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvolor.app.hp.SelectedDomain

class BottomBarViewModel:ViewModel() {
    val bottomBarType = MutableLiveData(BottomBarType.None)
    val bottomBarTypeForMarking = MutableLiveData(BottomBarType.None)
    val domainType = MutableLiveData<SelectedDomain>()

    fun navigateTo(domain:SelectedDomain) {
        // Highlights More before publishing the domain, so the bar's marking is set first.
        bottomBarTypeForMarking.value = BottomBarType.More
        domainType.value = domain
    }
}
