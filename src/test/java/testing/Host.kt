/*
 * Helpers that start MainActivity as the engine would and call a channel synchronously.
 */
package testing

import eu.unicornlabs.TheParent.MainActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Starts the app as the Flutter engine would. */
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Sends [message] on [channel] as Dart would and waits for the reply. */
fun MainActivity.call(channel: String, message: Any?): Any? {
    val latch = CountDownLatch(1)
    var reply: Any? = null
    messenger.send(channel, message) { reply = it; latch.countDown() }
    val deadline = System.currentTimeMillis() + 5000
    // Robolectric runs the main looper on the test thread, so replies posted there only arrive
    // when the looper is idled here between 10 ms waits.
    while (!latch.await(10, TimeUnit.MILLISECONDS)) {
        ShadowLooper.idleMainLooper()
        check(System.currentTimeMillis() < deadline) { "no reply on $channel" }
    }
    // The latch, not null, marks arrival, since a reply may itself be null.
    return reply
}
