/*
 * Checks when features count as available. A feature in the app's list turns on only while the
 * open-features response from the test backend carries its key. Some features are decided locally,
 * and a profile feature's edit_disabled fields are written to shared preferences.
 */
package com.evvolor.app.features

import backend.openFeatures
import com.evvolor.core.Core
import com.evvolor.core.openFeatures.OpenFeaturesManager
import com.evvolor.logIn
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureFlagsTest {
    /**
     * Builds an open-features response with the given version and each key as a {"key": ...}
     * entry; the test sends version 2 and then version 3.
     */
    private fun features(version: Int, vararg keys: String) = JSONObject().put("version", version).put("content_type", 1)
        .put("languages", JSONObject().put("English", 2)).put("features", JSONArray(keys.map { JSONObject().put("key", it) }))

    @Test
    fun aFeatureIsOnWhenTheAppListsItAndTheOpenFeaturesSayItIs() {
        useBackend()
        logIn()
        val healthConnect = ActivityFeatures.Companion.HealthConnectFeature
        // Off before any open-features response is fetched.
        assertFalse(healthConnect.isFeatureAvailable())

        // With WEARABLES listed the Health Connect feature turns on; version 3 with no keys turns
        // it off again.
        openFeatures = features(2, "WEARABLES")
        OpenFeaturesManager.getInstance().request(false)
        assertTrue(healthConnect.isFeatureAvailable())

        openFeatures = features(3)
        OpenFeaturesManager.getInstance().request(false)
        assertFalse(healthConnect.isFeatureAvailable())
    }

    @Test
    fun localOnlyFeaturesAndSubFeaturesFollowTheAppsList() {
        assertTrue(POBFeature.isFeatureAvailable())
        assertTrue(POBFeature.isEducationalFeatureAvailable())
        assertFalse(POBFeature.usePrimaryDomain())
        assertFalse(DigitalConsentFeatureInstance.isFeatureAvailable())
    }

    @Test
    fun aProfileFieldTheAppDoesNotKnowLeavesTheOthersLocked() {
        // handleResponse is called directly, with no request. The email preference becoming true
        // shows that the listed field is applied even though birth_date sits beside it.
        OpenFeaturesManager.getInstance().handleResponse(JSONObject().put("features", JSONArray().put(JSONObject().put("key", "MY_PROFILE")
            .put("data", JSONObject().put("edit_disabled", JSONArray().put("birth_date").put("email"))))))
        assertTrue(Core.instance.sharedPreferences.getBoolean("MY_PROFILE_EMAIL", false))
    }
}
