/*
 * Holds the selected graph period as observable LiveData, set to Day in init so observers receive
 * a value at once.
 */
package com.evvolor.app.domains.bgm.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class BgmGraphViewModel : ViewModel()
{
    val periodButtons = MutableLiveData<PeriodButtons>()
    init
    {
        periodButtons.value = PeriodButtons.Day
    }

    enum class PeriodButtons{
        Day, Month, ThreeMonths, SixMoths, Year
    }
}
