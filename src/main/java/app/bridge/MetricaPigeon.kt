/*
 * Holds the analytics reporter's API marker and its three message shapes: e-commerce events, error
 * details and revenue. Error wrapping defers to PigeonMessages.
 */
package app.bridge

import pigeon.PigeonMessages

/** The analytics plugin's messages from Dart. */
object MetricaPigeon {
    interface ReporterApi

    class ECommerceEventMessage(val type: String?, val screen: String?, val productSku: String?)

    class ErrorDetailsMessage(val exceptionClass: String?, val message: String?, val backtrace: List<String>?)

    class RevenueMessage(val priceMicros: Long, val currency: String, val productId: String?, val quantity: Long?)

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}
