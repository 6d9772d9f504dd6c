/*
 * Drives the paywall method channel of a started app under Robolectric. showPaywall must start an
 * activity for result with request code 1001 that carries six string extras. The payment activity
 * set up from that intent renders InProcess then Failed and finishes cancelled. A second test
 * checks the defaults and checks that restore replies null.
 */
package app.paywall

import android.app.Activity.RESULT_CANCELED
import eu.unicornlabs.TheParent.CloudpaymentsActivity
import eu.unicornlabs.TheParent.MainActivity.Companion.PAYWALL_CHANNEL
import channel.MethodCall
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.cloudpayments.sdk.ui.dialogs.PaymentStatus.*
import testing.*

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val app = startApp()

    private fun show(args: Map<String, Any>) = shadowOf(app).run {
        app.messenger.send(PAYWALL_CHANNEL, MethodCall("showPaywall", args), null)
        // nextStartedActivityForResult takes the intent off the shadow's queue, so every call to
        // show needs its own send.
        nextStartedActivityForResult.also { assertEquals(1001, it.requestCode) }.intent
    }

    private fun strings(args: Map<String, Any>) =
        show(args).run { listOf("amount", "invoiceId", "email", "auth", "accountId", "description").map(this::getStringExtra) }

    @Test
    fun showPaywallOpensPaymentThatEndsUnpaid() {
        // The Int amount 199 arrives as the string "199", and desc becomes the description extra
        // with the fixed prefix seen in the expected list.
        val args = mapOf("amount" to 199, "invoiceId" to "A-7", "email" to "a@b.test", "auth" to "t", "accountId" to "42", "desc" to "3 месяца")
        assertEquals(listOf("199", "A-7", "a@b.test", "t", "42", "Подписка 3 месяца"), strings(args))
        val pay = buildActivity(CloudpaymentsActivity::class.java, show(args)).setup().get()
        assertEquals(listOf(InProcess, Failed), pay.dialog.rendered)
        assertEquals(RESULT_CANCELED, shadowOf(pay).resultCode)
        assertTrue(pay.isFinishing)
    }

    @Test
    fun defaultsAndOtherMethods() {
        assertEquals(listOf("99", "12499", "", "", "111000", "Подписка 1 месяц"), strings(emptyMap()))
        // A Long amount is not taken: 199L falls back to the default 99.
        assertEquals("99", strings(mapOf("amount" to 199L))[0])
        var replied = false
        // The flag is set only when the reply is null.
        app.messenger.send(PAYWALL_CHANNEL, MethodCall("restore", null)) { replied = it == null }
        assertTrue(replied)
    }
}
