/*
 * Sends the held image through FoodieRepositoryImpl on an IO coroutine. The returned FoodieMeal is
 * published to LiveData on the main thread, or onError runs on failure. A separate permission flag
 * is written by setHasPermissions and relayed to observers by observePermissions.
 */
package com.evvolor.app.presentation.nutrition.viewmodel.foodie

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evvolor.app.data.nutrition.model.foodie.FoodieMeal
import com.evvolor.app.data.nutrition.repo.foodie.FoodieRepositoryImpl
import com.evvolor.app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FoodieViewModel : ViewModel(){
    private val manager = FoodieRepositoryImpl()
    private val hasPermission = MutableLiveData<Boolean>()

    var image: Bitmap? = null
    internal var foodieResponseLiveData = MutableLiveData<FoodieMeal>()

    fun sendImage(context: Context, onError: () -> Unit){
        viewModelScope.launch(Dispatchers.IO) {
            // When image is null the coroutine just returns, so neither onError nor the LiveData
            // fires.
            val response = manager.sendImage(context, image?: return@launch)

            viewModelScope.launch(Dispatchers.Main) {
                if (AppUtils.isSuccessful(response)){
                    // A successful response with null data updates nothing and does not call
                    // onError.
                    response.data?.let { data ->
                        foodieResponseLiveData.value = data
                    }
                } else {
                    onError.invoke()
                }
            }
        }
    }

    /**
     * A late observer still receives the last value that was set.
     */
    fun observePermissions(owner: LifecycleOwner, action: (Boolean) -> Unit) = hasPermission.observe(owner) { action(it) }

    fun observeMealResponse(owner: LifecycleOwner, action: (FoodieMeal) -> Unit) {
        foodieResponseLiveData.observe(owner) {action(it)}
    }

    fun setHasPermissions(hasPermissions: Boolean){
        // Setting value directly means this must be called on the main thread.
        this.hasPermission.value = hasPermissions
    }
}
