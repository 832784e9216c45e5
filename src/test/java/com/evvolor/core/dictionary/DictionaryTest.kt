package com.evvolor.core.dictionary

import backend.dictionaries
import com.abbott.adc.freestyle.mfs.us.R
import com.evvolor.await
import com.evvolor.useBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DictionaryTest {

    private fun entry(key: String, value: String) = JSONObject().put("Label name", key).put("Male", value).put("Female", value)

    @Test
    fun labelsComeFromTheBundledAssetWithFallbacksForMissingKeys() {
        assertEquals("OK", Dictionary.get("Ok_button"))
        assertEquals("missing key:No_such_key", Dictionary.get("No_such_key"))
        assertEquals("Later", Dictionary.get("No_such_key", "Later", true))

        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "Ok_button").build()
        assertEquals("OK", DictionaryTextView(RuntimeEnvironment.getApplication(), attrs).text.toString())
        val missing = Robolectric.buildAttributeSet().addAttribute(R.attr.text, "No_such_key").addAttribute(R.attr.fallback, "Close").build()
        assertEquals("%Close%", DictionaryTextView(RuntimeEnvironment.getApplication(), missing).text.toString())
    }

    @Test
    fun aNewerDictionaryFromTheBackendIsFetchedAndApplied() {
        useBackend()
        dictionaries["0/2"] = JSONArray().put(entry("Ok_button", "Okay")).put(entry("App_version", "1.0.1"))
        assertEquals("OK", Dictionary.get("Ok_button"))

        val state = LocalizationManager.checkDictionaryUpdates()
        await("the dictionary update") { state.value?.data?.contains("data_array") == true }
        assertEquals("Okay", Dictionary.get("Ok_button"))
    }
}
