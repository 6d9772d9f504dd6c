// Stand-in for the analytics SDK's reporter API (not served by any registry here); it keeps what is reported per API key.
package com.yandex.metrica

import android.content.Context
import com.yandex.metrica.ecommerce.ECommerceEvent
import com.yandex.metrica.plugins.PluginErrorDetails
import java.util.Currency

object YandexMetrica {
    private val reporters = HashMap<String, Reporter>()

    /** The reporter of [apiKey]; like the SDK, an empty key is refused. */
    @JvmStatic
    fun getReporter(context: Context, apiKey: String): Reporter {
        require(apiKey.isNotEmpty()) { "Invalid API key: it is empty" }
        return synchronized(reporters) { reporters.getOrPut(apiKey) { Reporter() } }
    }
}

data class Revenue(val priceMicros: Long, val currency: Currency, val productId: String?, val quantity: Int?)

data class ReportedError(val identifier: String?, val message: String?, val details: PluginErrorDetails?)

class Reporter {
    val eCommerceEvents = ArrayList<ECommerceEvent>()
    val revenues = ArrayList<Revenue>()
    val errors = ArrayList<ReportedError>()
    var userProfileID: String? = null
    /**
     * Reports are still recorded when this is false, whereas the SDK's setStatisticsSending(false)
     * stops sending them.
     */
    var statisticsSending = true
    val pluginExtension = PluginReporter()

    /**
     * Only stored here, whereas the SDK's reporter sends the event.
     */
    fun reportECommerce(event: ECommerceEvent) {
        eCommerceEvents += event
    }

    fun reportRevenue(revenue: Revenue) {
        revenues += revenue
    }

    inner class PluginReporter {
        fun reportError(identifier: String?, message: String?, details: PluginErrorDetails?) {
            errors += ReportedError(identifier, message, details)
        }

        fun reportError(details: PluginErrorDetails, message: String?) = reportError(null, message, details)
    }
}
