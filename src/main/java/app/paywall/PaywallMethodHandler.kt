package app.paywall

import android.content.Intent
import eu.unicornlabs.TheParent.CloudpaymentsActivity
import eu.unicornlabs.TheParent.MainActivity
import ge.h
import m7.l_2

class PaywallMethodHandler(val activity: MainActivity) : h.c_2 {
    override fun a(call: l_2, result: h.d_2) {
        when (call.a) {
            "showPaywall" -> {
                val arguments = call.b as Map<String, Any>
                val intent = Intent(activity, CloudpaymentsActivity::class.java)

                // Only an Int passes this cast. A missing value, a Long or a Double all fall back
                // to 99.
                val amount = (arguments["amount"] as? Int ?: 99).toString()
                val invoiceId = arguments["invoiceId"] as? String ?: "12499"
                val email = arguments["email"] as? String ?: ""
                val auth = arguments["auth"] as? String ?: ""
                val accountId = arguments["accountId"] as? String ?: "111000"
                val desc = "Подписка " + (arguments["desc"] as? String ?: "1 месяц")

                intent.putExtra("amount", amount)
                intent.putExtra("email", email)
                intent.putExtra("accountId", accountId)
                intent.putExtra("description", desc)
                intent.putExtra("invoiceId", invoiceId)
                intent.putExtra("auth", auth)

                // The result comes back to the activity tagged with request code 1001.
                activity.startActivityForResult(intent, 1001)
            }
            else -> (result as h.a_2.a).b()
        }
    }

}
