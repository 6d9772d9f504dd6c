/*
 * Connects the analytics reporter calls to the messenger and converts Pigeon messages into SDK
 * values. On attach the plugin keeps the binding's context and puts a handler on one channel per
 * method, each named PREFIX plus the method; on detach it removes every channel starting with
 * PREFIX. ECommerceConverters and PigeonConverters turn incoming messages into SDK events, error
 * details and revenues.
 */
package metrica

import android.content.Context
import app.bridge.MetricaEventHandler
import app.bridge.MetricaPigeon
import app.bridge.MetricaReporterHandler
import app.plugin.PluginLifecycle
import com.yandex.metrica.Revenue
import com.yandex.metrica.ecommerce.ECommerceEvent
import com.yandex.metrica.plugins.PluginErrorDetails
import java.util.Currency
import messaging.PigeonMessageChannel

/** The analytics plugin: its six reporter calls go to the SDK's reporter of the given API key. */
class ReporterApiImpl : MetricaPigeon.ReporterApi, PluginLifecycle {
    @JvmField
    var context: Context? = null

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        context = binding.context
        // The names all share PREFIX, so the single prefix removal in onDetachedFromEngine clears
        // all six channels together.
        mapOf(
            "reportECommerce" to MetricaEventHandler(this, 0), "reportErrorWithGroup" to MetricaEventHandler(this, 1),
            "setUserProfileID" to MetricaEventHandler(this, 2), "reportRevenue" to MetricaReporterHandler(this, 0),
            "reportError" to MetricaReporterHandler(this, 1), "setStatisticsSending" to MetricaReporterHandler(this, 2),
        ).forEach { (method, handler) -> PigeonMessageChannel(binding.messenger, PREFIX + method).setMessageHandler(handler) }
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val PREFIX = "dev.flutter.pigeon.appmetrica_plugin.ReporterApi."
    }
}

object ECommerceConverters {
    /**
     * Only these type names become events; any other type, or a null one, makes toEvent return
     * null.
     */
    private val TYPES = setOf("showScreen", "showProductCard", "addCartItem", "removeCartItem", "beginCheckout", "purchase")

    /** The event the message describes, or null when its type is none the SDK has. */
    @JvmStatic
    fun toEvent(m: MetricaPigeon.ECommerceEventMessage): ECommerceEvent? =
        m.type?.takeIf { it in TYPES }?.let { ECommerceEvent(it, m.screen, m.productSku) }
}

object PigeonConverters {
    /**
     * A null backtrace is replaced by an empty one, so the SDK object never gets null there.
     */
    @JvmStatic
    fun toErrorDetails(m: MetricaPigeon.ErrorDetailsMessage) =
        PluginErrorDetails(m.exceptionClass, m.message, m.backtrace.orEmpty())

    /** Throws for a currency code that is not ISO 4217. */
    @JvmStatic
    fun toRevenue(m: MetricaPigeon.RevenueMessage) =
        Revenue(m.priceMicros, Currency.getInstance(m.currency), m.productId, m.quantity?.toInt())
}
