/*
 * Registers a handler on the messenger under this channel's name. The messenger's
 * message-and-reply function becomes a Handler call with an IncomingReply that forwards to that
 * function.
 */
package channel

import messaging.PigeonChannel
import messaging.PigeonMessageChannel

/** A message channel on [messenger]: its handler gets each message with an [IncomingHandler.IncomingReply]. */
class MessageChannel(val messenger: PigeonChannel, val name: String) {
    interface Handler {
        fun onMessage(message: Any?, reply: Reply)
    }

    interface Reply : PigeonMessageChannel.Reply

    class IncomingHandler {
        class IncomingReply(private val send: (Any?) -> Unit) : Reply {
            override fun reply(value: Any?) = send(value)
        }
    }

    /**
     * A null handler is passed on as null instead of being wrapped.
     */
    fun setMessageHandler(handler: Handler?) = messenger.setMessageHandler(
        name, handler?.let { h -> { message, reply -> h.onMessage(message, IncomingHandler.IncomingReply(reply)) } })
}
