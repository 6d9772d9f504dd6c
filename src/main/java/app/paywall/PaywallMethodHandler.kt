/*
 * Handles method calls arriving over a channel for MainActivity. For "showPaywall", it reads
 * optional arguments, fills in defaults for any that are missing or of the wrong type, puts them
 * into an Intent as string extras and starts the payment activity for a result. Any other method
 * name is answered with notImplemented.
 */
package app.paywall

import android.content.Intent
import eu.unicornlabs.TheParent.CloudpaymentsActivity
import eu.unicornlabs.TheParent.MainActivity
import channel.MethodChannel
import channel.MethodCall

class PaywallMethodHandler(val activity: MainActivity) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "showPaywall" -> {
                // This is an unchecked cast, so arguments that are not a map throw
                // ClassCastException here.
                val arguments = call.arguments as Map<String, Any>
                val intent = Intent(activity, CloudpaymentsActivity::class.java)

                // A non-Int amount, such as a Double, falls back to 99, and the value is sent as a
                // string, so 250 becomes "250".
                val amount = (arguments["amount"] as? Int ?: 99).toString()
                val invoiceId = arguments["invoiceId"] as? String ?: "12499"
                val email = arguments["email"] as? String ?: ""
                val auth = arguments["auth"] as? String ?: ""
                val accountId = arguments["accountId"] as? String ?: "111000"
                // The fixed prefix ends in a space, so a desc of "X" becomes the prefix followed
                // by "X". A missing desc uses the default text.
                val desc = "Подписка " + (arguments["desc"] as? String ?: "1 месяц")

                intent.putExtra("amount", amount)
                intent.putExtra("email", email)
                intent.putExtra("accountId", accountId)
                intent.putExtra("description", desc)
                intent.putExtra("invoiceId", invoiceId)
                intent.putExtra("auth", auth)

                // The result comes back to MainActivity tagged with request code 1001.
                activity.startActivityForResult(intent, 1001)
            }
            else -> result.notImplemented()
        }
    }

}
