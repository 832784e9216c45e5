/*
 * Creates a new MealsDomainViewModel on each call and exposes, as LiveData, whether breakfast,
 * lunch and dinner were reported today; the progress argument is unused.
 */
package com.evvolor.app.domains.weight.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.switchMap

import com.evvolor.app.presentation.nutrition.viewmodel.meal.MealsDomainViewModel

internal object MealReportMapper : (WeightProgressData) -> LiveData<Boolean> {

    override fun invoke(it: WeightProgressData): LiveData<Boolean> {
        val mealViewModel = MealsDomainViewModel()
        return mealViewModel.didReportBreakfastLunchDinnerToday.switchMap(
            BooleanToLiveData
        )
    }

}
