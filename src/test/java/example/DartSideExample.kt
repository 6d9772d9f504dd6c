/*
 * Asserts nothing. It sends calls the way Dart would and prints the replies, so its output shows
 * the shapes that come back from the paywall, cookie, preferences and converter channels.
 */
package example

import android.webkit.CookieManager
import app.bridge.JsonMessages
import json.JsonConverter
import eu.unicornlabs.TheParent.MainActivity.Companion.PAYWALL_CHANNEL
import channel.MethodCall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.PrefsPlugin
import testing.call
import testing.startApp
import webview.ProxyRegistrar

/** The README's example: plays the Dart side against the started app and prints what comes back. */
@RunWith(RobolectricTestRunner::class)
class DartSideExample {
    @Test
    fun playDartSide() {
        val app = startApp()
        app.messenger.send(PAYWALL_CHANNEL, MethodCall("showPaywall", mapOf("amount" to 199, "desc" to "3 месяца")), null)
        val started = shadowOf(app).nextStartedActivityForResult
        // The extras are printed sorted by key, each read with getStringExtra.
        println("showPaywall -> starts ${started.intent.component?.className} for ${started.requestCode} " +
            started.intent.extras!!.keySet().sorted().associateWith { started.intent.getStringExtra(it) })
        // setCookie takes the CookieManager instance itself as its first argument, then the URL
        // and the cookie string. The next print reads the cookie back for that URL.
        val cookie = app.call(ProxyRegistrar.SET_COOKIE, listOf(CookieManager.getInstance(), "https://example.test", "a=1"))
        println("setCookie -> $cookie; CookieManager holds ${CookieManager.getInstance().getCookie("https://example.test")}")
        println("setDouble -> " + app.call(PrefsPlugin.SET_DOUBLE, arrayListOf("flutter.ratio", 1.5)))
        println("convert -> " + app.call(JsonConverter.CONVERT, arrayListOf(JsonMessages.ConvertRequest(mapOf("a" to 1)))))
        // Whatever reply an unknown method name gets on the paywall channel is printed as it
        // comes.
        println("unknown method -> " + app.call(PAYWALL_CHANNEL, MethodCall("refund", null)))
    }
}
