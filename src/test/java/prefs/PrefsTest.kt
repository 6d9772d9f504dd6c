/*
 * Checks the shared-preferences plugin's double and int setters through app.call, how their values
 * land in the preference file, and how KeySetFlow maps each Preferences value to its key set.
 */
package prefs

import app.prefs.flow.KeySetFlow
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.*
import prefs.Preferences

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val app = startApp()
    private val prefs = app.getSharedPreferences(PrefsPlugin.NAME, 0)

    @Test
    fun setDoubleAndInt() {
        assertEquals(listOf(true), app.call(PrefsPlugin.SET_DOUBLE, arrayListOf("d", 1.5)))
        assertEquals(listOf(true), app.call(PrefsPlugin.SET_INT, arrayListOf("i", 42)))
        // A double is stored as a string: a fixed prefix with the number's text, "1.5", appended.
        assertEquals("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu1.5", prefs.getString("d", null))
        // The int is kept as a Long, so reading it with getInt would throw ClassCastException.
        assertEquals(42L, prefs.getLong("i", 0))
    }

    @Test
    fun nullValueAnswersErrorAndWritesNothing() {
        for (channel in listOf(PrefsPlugin.SET_DOUBLE, PrefsPlugin.SET_INT))
            // The error reply carries the exception's simple class name first.
            assertEquals("NullPointerException", (app.call(channel, arrayListOf("n", null)) as List<*>)[0])
        assertFalse(prefs.contains("n"))
    }

    @Test
    fun keySetFlowEmitsTheKeysOfEachValue() = runBlocking {
        val a = Preferences.Key<Int>("a")
        val b = Preferences.Key<String>("b")
        val flow = KeySetFlow(flowOf(Preferences(mapOf(a to 1)), Preferences(mapOf(a to 2, b to "x"))))
        assertEquals(listOf(setOf(a), setOf(a, b)), flow.toList())
    }
}
