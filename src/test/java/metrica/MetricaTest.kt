/*
 * Sends reporter calls for the API key k1, then inspects the reporter that YandexMetrica returns
 * for that key. Every call answers a list holding null on success. An empty key or an unknown
 * currency answers the exception's class name instead.
 */
package metrica

import app.bridge.MetricaPigeon.ECommerceEventMessage
import app.bridge.MetricaPigeon.ErrorDetailsMessage
import app.bridge.MetricaPigeon.RevenueMessage
import com.yandex.metrica.*
import com.yandex.metrica.ecommerce.ECommerceEvent
import com.yandex.metrica.plugins.PluginErrorDetails
import java.util.Currency
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.*

@RunWith(RobolectricTestRunner::class)
class MetricaTest {
    private val app = startApp()

    // The method name is appended to PREFIX to form the channel name.
    private fun send(method: String, vararg args: Any?) = app.call(ReporterApiImpl.PREFIX + method, arrayListOf(*args)) as List<*>

    @Test
    fun sixCallsChangeTheReporterOfTheKey() {
        val calls = listOf(
            "reportECommerce" to arrayOf("k1", ECommerceEventMessage("showScreen", "Main", null)),
            "reportECommerce" to arrayOf("k1", ECommerceEventMessage("unknown", "Main", null)),
            "reportErrorWithGroup" to arrayOf("k1", "g", ErrorDetailsMessage("E", "boom", listOf("f")), "m"),
            "setUserProfileID" to arrayOf("k1", "u1"),
            "reportRevenue" to arrayOf("k1", RevenueMessage(1_990_000, "RUB", "sub", 1)),
            "reportError" to arrayOf("k1", ErrorDetailsMessage("F", null, null), "m2"),
            "setStatisticsSending" to arrayOf("k1", false))
        for ((method, args) in calls) assertEquals(listOf(null), send(method, *args))
        val r = YandexMetrica.getReporter(app, "k1")
        // The unknown e-commerce type still replies null but records nothing; only showScreen
        // reaches the reporter.
        assertEquals(listOf(ECommerceEvent("showScreen", "Main", null)), r.eCommerceEvents)
        assertEquals(listOf(ReportedError("g", "m", PluginErrorDetails("E", "boom", listOf("f"))),
            ReportedError(null, "m2", PluginErrorDetails("F", null, emptyList()))), r.errors)
        assertEquals("u1", r.userProfileID)
        // The revenue amount and quantity pass through unchanged, with RUB resolved to a Currency.
        assertEquals(listOf(Revenue(1_990_000, Currency.getInstance("RUB"), "sub", 1)), r.revenues)
        assertFalse(r.statisticsSending)
    }

    @Test
    fun emptyKeyOrBadConversionAnswersError() {
        assertEquals("IllegalArgumentException", send("setUserProfileID", "", "u")[0])
        // Currency.getInstance rejects "??" with IllegalArgumentException.
        assertEquals("IllegalArgumentException", send("reportRevenue", "k2", RevenueMessage(1, "??", null, null))[0])
    }
}
