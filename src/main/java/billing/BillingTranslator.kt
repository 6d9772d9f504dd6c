/*
 * Turns a Play Billing result into the message sent to Dart. The integer response code is widened
 * to the Long the message carries.
 */
package billing

import com.android.billingclient.api.BillingResult

/** The billing plugin's messages to Dart. */
object BillingMessages {
    data class BillingResultMessage(val responseCode: Long, val debugMessage: String?)

    interface ResultCallback {
        fun success(message: BillingResultMessage)
    }
}

object BillingTranslator {
    /** The billing result as the message Dart receives. */
    @JvmStatic
    fun fromBillingResult(result: BillingResult) = BillingMessages.BillingResultMessage(result.responseCode.toLong(), result.debugMessage)
}
