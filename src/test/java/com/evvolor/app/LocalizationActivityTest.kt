/*
 * Checks that a LocalizationActivity subclass starts in the dictionary's language. After
 * useBackend that language is English, and once the dictionary is switched to Hebrew the default
 * locale follows it.
 */
package com.evvolor.app

import com.evvolor.core.dictionary.Dictionary
import com.evvolor.useBackend
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LocalizationActivityTest {
    /**
     * A minimal subclass, with 0 passed to the base constructor, so the base class can be started
     * on its own.
     */
    class Screen : LocalizationActivity(0)

    /**
     * Each call builds and starts a new screen, so it reflects the language set at that moment.
     */
    private fun startedLanguage() = Robolectric.buildActivity(Screen::class.java).setup().get().resources.configuration.locales[0].language

    @Test
    fun aScreenStartsInTheDictionarysLanguage() {
        useBackend()
        assertEquals("en", startedLanguage())

        Dictionary.setLanguage(Dictionary.Language.HEBREW_MALE)
        // Locale("iw").language is used instead of a literal because Java may report the Hebrew
        // code as either iw or he.
        assertEquals(Locale("iw").language, startedLanguage())
        assertEquals(Locale("iw").language, Locale.getDefault().language)
    }
}
