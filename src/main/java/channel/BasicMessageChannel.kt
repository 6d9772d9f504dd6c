/*
 * Adapts a Reply object to the function callback the messenger takes. A null Reply sends with no
 * callback at all.
 */
package channel

import messaging.PigeonChannel

/** The sending side of a message channel: [send] sends a message to Dart and hands the reply to a [Reply]. */
class BasicMessageChannel(private val messenger: PigeonChannel, private val name: String, codec: Any?, taskQueue: Any?) {
    interface Reply<T> {
        fun reply(o: T)
    }

    fun send(message: Any?, reply: Reply<Any?>?) {
        messenger.send(name, message, reply?.let { r -> { r.reply(it) } })
    }
}
