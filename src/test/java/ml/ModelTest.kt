/*
 * Loads a small model from a weights file laid out as a little-endian 4-byte header length, a JSON
 * header of tensor shapes and then the raw floats. The tests check which tasks end up with a model
 * and a rule file, and how TaskRunnable labels clicked views once a model is registered. Each test
 * starts from an emptied ModelRegistry.tasks.
 */
package ml

import app.dispatch.TaskRunnable
import app.dispatch.AppEventLogger
import app.dispatch.PredictionHistory
import bridge.ChannelMessageHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.*
import org.json.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shield.CrashShield

@RunWith(RobolectricTestRunner::class)
class ModelTest {
    private val task = ModelManager.Task.MTML_APP_EVENT_PREDICTION.name

    @Before fun setUp() {
        apps.AppContext.context = RuntimeEnvironment.getApplication()
        // The registry is static, so a model loaded by one test would otherwise label the click
        // that the other test expects to stay unlabelled.
        ModelRegistry.tasks.clear()
    }

    // "other" scores the node count, "purchase" the text length
    private fun weights(cut: Int = 0): File {
        val header = JSONObject().put("fc.weight", JSONArray("[2,4]")).put("fc.bias", JSONArray("[2]")).toString().toByteArray()
        // Read in the trailing order, the bias is (0,0) and the weight rows are (1,0,0,0) and
        // (0,0,1,0), so each output copies one input feature.
        val floats = floatArrayOf(0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f) // fc.bias, fc.weight
        val buf = ByteBuffer.allocate(4 + header.size + floats.size * 4).order(ByteOrder.LITTLE_ENDIAN)
        buf.putInt(header.size).put(header)
        floats.forEach { buf.putFloat(it) }
        // cut = 4 drops exactly the last float, leaving 9 of the 10 floats that the header's
        // shapes [2,4] and [2] require.
        return File.createTempFile("weights", null).apply { writeBytes(buf.array().copyOf(buf.capacity() - cut)) }
    }

    private fun load(vararg tasks: ModelRegistry.Task, cut: Int = 0) = ChannelMessageHandler(tasks.toList(), 0).onDownloaded(weights(cut))

    @Test fun weightsBecomeModelAndRuleFilesAreAttached() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request to /rule gets "x\ny"; a length of 0 makes HttpServer send the body
        // chunked.
        server.createContext("/rule") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write("x\ny".toByteArray()) } }
        server.start()
        try {
            // With this file present the local task must keep it, so its port-1 URL is never
            // needed.
            val cached = File(ModelFiles.getModelDirectory(), "${task}_1_rule").apply { writeText("other\npurchase") }
            val local = ModelRegistry.Task(task, 1, "http://127.0.0.1:1/never")
            val remote = ModelRegistry.Task("remote", 2, "http://127.0.0.1:${server.address.port}/rule")
            load(local, remote, cut = 4)
            assertNull(local.model)
            assertTrue(ModelRegistry.tasks.isEmpty())
            CrashShield.handleThrowable(Error(), Model::class.java) // no mapping: the weights are discarded
            // The finally takes Model back out of CrashShield's private set, so the next load and
            // other tests are not refused.
            try { load(local, remote) } finally { (CrashShield::class.java.getDeclaredField("crashing").apply { isAccessible = true }.get(null) as MutableSet<*>).remove(Model::class.java) }
            assertNull(local.model)
            load(local, remote)
            assertNotNull(local.model)
            assertEquals(cached, local.ruleFile)
            // The remote rule is fetched off the test thread, so this polls for up to 5 s; after
            // that, ruleFile!! fails the test.
            val end = System.currentTimeMillis() + 5000
            while (remote.model == null && System.currentTimeMillis() < end) Thread.sleep(10)
            assertEquals("x\ny", remote.ruleFile!!.readText())
        } finally { server.stop(0) }
    }

    @Test fun clickedViewGetsLabelFromModel() {
        val view = JSONObject().put("text", "Buy now").put("childviews", JSONArray().put(JSONObject().put("text", "Pay")))
        val plain = JSONObject().put("childviews", JSONArray().put(JSONObject()).put(JSONObject()))
        TaskRunnable(view, "Buy now", AppEventLogger("Cart"), "p0").run()
        assertNull(PredictionHistory.labels["p0"])
        // This is written before loading so the model has these two labels; the task below has no
        // URL to fetch them from.
        File(ModelFiles.getModelDirectory(), "${task}_1_rule").writeText("other\npurchase")
        load(ModelRegistry.Task(task, 1, null))
        TaskRunnable(view, "Buy now", AppEventLogger("Cart"), "p1").run()
        TaskRunnable(plain, "", AppEventLogger("Cart"), "p2").run()
        assertEquals("purchase", PredictionHistory.labels["p1"])
        assertEquals("other", PredictionHistory.labels["p2"])
        // Only the "purchase" prediction becomes a logged event, paired with the clicked text; the
        // "other" run and the run without a model log nothing.
        assertEquals(listOf("purchase" to "Buy now"), AppEventLogger.events.logged.toList())
    }
}
