/*
 * Checks the crash-reporting glue in three parts. The plugin's collection-state and log channels
 * answer over the channel, and TaskRunnable writes a session's user data, custom keys and rollouts
 * into separate files under the session folder. OptionalSource delivers a late provider so that
 * the rollouts subscriber gets registered.
 */
package reporting

import app.dispatch.TaskRunnable
import bridge.ChannelMessageHandler
import components.OptionalSource
import db.Reporter
import inject.Provider
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import remoteconfig.RolloutsInterop
import testing.call
import testing.startApp

@RunWith(RobolectricTestRunner::class)
class ReportingTest {
    @Test
    fun collectionStateAndLogThroughChannel() {
        val app = startApp()
        // A fresh app reports collection as enabled, and the reply wraps the state in a list.
        assertEquals(listOf(CollectionState(true)), app.call(ReportingPlugin.IS_COLLECTION_ENABLED, null))
        // A successful log replies [null] and the line is kept in Reporter's log lines.
        assertEquals(listOf(null), app.call(ReportingPlugin.LOG, listOf(mapOf("message" to "hello"))))
        assertTrue("hello" in Reporter.getInstance().logLines)
        // No message: the source completes with the exception.
        assertEquals("NullPointerException", (app.call(ReportingPlugin.LOG, listOf(emptyMap<String, Any>())) as List<*>)[0])
    }

    @Test
    fun sessionMetadataIsWritten() {
        val dir = Files.createTempDirectory("sessions").toFile()
        val metadata = UserMetadata(MetaDataStore(SessionFiles(dir))).apply { userId = "u1" }
        TaskRunnable(metadata, "s1", mapOf("k" to "v"), listOf(mapOf("rolloutId" to "r1")), 1).run()
        // Each part is written as compact JSON to its own file in the session's folder; the
        // rollouts sit under a "rollouts" key.
        assertEquals("""{"userId":"u1"}""", File(dir, "s1/user-data").readText())
        assertEquals("""{"k":"v"}""", File(dir, "s1/keys").readText())
        assertEquals("""{"rollouts":[{"rolloutId":"r1"}]}""", File(dir, "s1/rollouts-state").readText())

        // An empty rollout list must not produce a rollouts-state file holding an empty array.
        TaskRunnable(metadata, "s2", emptyMap<String, String>(), emptyList<Any>(), 1).run()
        assertFalse(File(dir, "s2/rollouts-state").exists())
    }

    @Test
    fun rolloutsSubscriberIsRegistered() {
        val interop = RolloutsInterop()
        // Remote Config arrives later: its provider is handed to the crash reporter's waiting handler.
        OptionalSource(ChannelMessageHandler(null, 0)).provide(object : Provider { override fun get() = interop })
        assertTrue(interop.subscriberRegistered)
    }
}
