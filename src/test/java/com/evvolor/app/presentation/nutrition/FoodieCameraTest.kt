package com.evvolor.app.presentation.nutrition

import android.graphics.Bitmap
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import backend.Backend
import backend.nutritionHeld
import com.evvolor.app.data.nutrition.model.foodie.FoodieMeal
import com.evvolor.app.databinding.FragmentFoodieCameraBinding
import com.evvolor.app.presentation.nutrition.util.MealsUtils
import com.evvolor.app.presentation.nutrition.viewmodel.foodie.FoodieViewModel
import com.evvolor.app.util.managers.CameraManager
import com.evvolor.await
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FoodieCameraTest {

    @Test
    fun aPhotoTakenThroughTheCameraIsUploadedAndItsMealShown() {
        useBackend()
        logIn()
        val egg = JSONObject().put("name", "egg").put("weight", 50).put("calories", 70).put("protein", 6)
            .put("alt_measures", JSONArray().put(JSONObject().put("serving_weight", 50).put("measure", "large").put("qty", 1)))
        nutritionHeld("photo").put("meal", JSONObject().put("data", JSONArray().put(JSONObject().put("itemName", "Breakfast plate").put("ingredients", JSONArray().put(egg)))))

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val camera = FragmentFoodieCameraBinding.inflate(activity.layoutInflater, null, false)
        activity.setContentView(camera.root)
        shadowOf(Looper.getMainLooper()).idle()
        val manager = CameraManager(activity, activity)
        var ready = false
        manager.startCamera(camera.previewView, camera.focusIndicator) { ready = true }
        await("the camera") { ready }
        var photo: Bitmap? = null
        manager.bitmapLiveData.observeForever { photo = it }
        manager.takePhoto { fail("no picture") }

        val foodie = ViewModelProvider(activity)[FoodieViewModel::class.java]
        var meal: FoodieMeal? = null
        foodie.observeMealResponse(activity) { meal = it }
        foodie.image = photo
        foodie.sendImage(activity) { fail("upload failed") }
        await("the recognised meal") { meal != null }
        assertEquals(1, Backend.received("/api/chat/submit-file").size)
        val group = MealsUtils.toFoodGroups(meal!!).single()
        assertEquals("Breakfast plate" to "egg", group.itemName to group.items.single().foodName)
        assertEquals(listOf(50f, 70f), group.items.single().servings!!.serving.map { it.calories })
    }
}
