package ge

import messaging.PigeonChannel

/** The sending side of a message channel: [a] sends a message to Dart and hands the reply to a [e_2]. */
class a_2(private val messenger: PigeonChannel, private val name: String, codec: Any?, taskQueue: Any?) {
    interface e_2<T> {
        fun f(o: T)
    }

    fun a(message: Any?, reply: e_2<Any?>?) {
        messenger.send(name, message, reply?.let { r -> { r.f(it) } })
    }
}
