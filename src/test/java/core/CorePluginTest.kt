/*
 * Calls the core plugin's channels on a started app. Initialization reports the single default app
 * together with the reporting plugin's constants, and the set and delete calls each answer a list
 * holding null. After the delete, the same three calls answer an error list instead.
 */
package core

import apps.AppInstance
import apps.AppInstance.Companion.DEFAULT
import core.CorePlugin.Companion.DELETE
import core.CorePlugin.Companion.INITIALIZE_CORE
import core.CorePlugin.Companion.SET_DATA_COLLECTION
import core.CorePlugin.Companion.SET_RESOURCE_MANAGEMENT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import reporting.ReportingPlugin
import testing.call
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class CorePluginTest {
    @Test
    fun coreChannelsAnswerValueOrErrorList() {
        val app = startApp()
        // The first element of the reply is a list of app maps; single fails unless exactly one
        // app is there.
        val default = ((app.call(INITIALIZE_CORE, null) as List<*>)[0] as List<*>).single() as Map<*, *>
        assertEquals(DEFAULT, default["name"])
        // SwitchRunnable 13 gathers the registered plugins' constants.
        assertEquals(mapOf("isCrashlyticsCollectionEnabled" to true),
            (default["pluginConstants"] as Map<*, *>)[ReportingPlugin.PLUGIN])

        assertEquals(listOf(null), app.call(SET_DATA_COLLECTION, arrayListOf(DEFAULT, false)))
        assertEquals(listOf(null), app.call(SET_RESOURCE_MANAGEMENT, arrayListOf(DEFAULT, true)))
        assertFalse(AppInstance.get(DEFAULT).dataCollectionEnabled)
        assertTrue(AppInstance.get(DEFAULT).resourceManagementEnabled)
        assertEquals(listOf(null), app.call(DELETE, arrayListOf(DEFAULT)))

        // After the delete, each call answers a list whose first two elements are the exception's
        // simple class name and its toString. take(2) ignores anything after them.
        for ((channel, message) in listOf(SET_DATA_COLLECTION to arrayListOf(DEFAULT, true),
                SET_RESOURCE_MANAGEMENT to arrayListOf(DEFAULT, true), DELETE to arrayListOf(DEFAULT))) {
            val reply = app.call(channel, message) as List<*>
            assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: No Firebase app named '[DEFAULT]'"),
                reply.take(2))
        }
    }
}
