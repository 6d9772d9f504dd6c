/*
 * Adapts interface-style handlers to the messenger's function handlers: setMessageHandler wraps a
 * MessageHandler in a lambda that passes each message on with an IncomingReply around the
 * messenger's reply callback, and a null handler removes the channel's handler.
 */
package messaging

/** A message channel on [messenger]: its handler gets each message with an [IncomingHandler.IncomingReply]. */
class PigeonMessageChannel(val messenger: PigeonChannel, val name: String) {
    interface MessageHandler {
        fun onMessage(message: Any?, reply: Reply)
    }

    interface Reply {
        fun reply(value: Any?)
    }

    class IncomingHandler {
        class IncomingReply(private val send: (Any?) -> Unit) : Reply {
            override fun reply(value: Any?) = send(value)
        }
    }

    fun setMessageHandler(handler: MessageHandler?) = messenger.setMessageHandler(
        name, handler?.let { h -> { message, reply -> h.onMessage(message, IncomingHandler.IncomingReply(reply)) } })
}
