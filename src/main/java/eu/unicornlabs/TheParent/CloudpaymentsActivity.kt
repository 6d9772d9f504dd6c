/*
 * Shows one payment dialog each time the screen is created, and the dialog's callback decides the
 * activity result.
 */
package eu.unicornlabs.TheParent

import android.app.Activity
import android.os.Bundle
import ru.cloudpayments.sdk.ui.dialogs.PaymentData
import ru.cloudpayments.sdk.ui.dialogs.PaymentDialog

/** The payment screen: pays what its six extras describe and finishes with RESULT_OK when paid. */
class CloudpaymentsActivity : Activity() {
    lateinit var dialog: PaymentDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra gives null for any extra the intent lacks.
        val extra = intent::getStringExtra
        val data = PaymentData(extra("amount"), extra("invoiceId"), extra("description"),
            extra("accountId"), extra("email"), extra("auth"))
        // The callback both sets the result and finishes, so the caller sees RESULT_CANCELED for
        // any unpaid outcome.
        dialog = PaymentDialog(data) { paid ->
            setResult(if (paid) RESULT_OK else RESULT_CANCELED)
            finish()
        }
        dialog.show()
    }
}
