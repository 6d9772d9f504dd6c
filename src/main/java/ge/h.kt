package ge

import m7.l_2
import messaging.PigeonChannel

/** A method channel on [messenger]: each message is an [l_2] call, answered through an [a_2.a]. */
class h(private val messenger: PigeonChannel, private val name: String) {
    interface c_2 {
        fun a(call: l_2, result: d_2)
    }

    interface d_2

    class a_2 {
        class a(private val reply: (Any?) -> Unit) : d_2 {
            /** Not implemented: like the engine, an empty reply. */
            fun b() = reply(null)
        }
    }

    fun setMethodCallHandler(handler: c_2?) = messenger.setMessageHandler(
        name, handler?.let { c -> { message, reply -> c.a(message as l_2, a_2.a(reply)) } })
}
