/*
 * Mirrors MessageChannel with a handleMessage handler. Each message and reply function from the
 * messenger becomes a handleMessage call with a Reply that forwards to that function.
 */
package channel

import messaging.PigeonChannel

/** A message channel on [messenger]: its handler gets each message with an [IncomingHandler.Reply]. */
class PigeonMessageChannel(val messenger: PigeonChannel, val name: String) {
    interface Handler {
        fun handleMessage(message: Any?, listener: MessageListener)
    }

    interface MessageListener : messaging.PigeonMessageChannel.Reply

    class IncomingHandler {
        class Reply(private val send: (Any?) -> Unit) : MessageListener {
            override fun reply(value: Any?) = send(value)
        }
    }

    /**
     * A null handler is passed on as null instead of being wrapped.
     */
    fun setMessageHandler(handler: Handler?) = messenger.setMessageHandler(
        name, handler?.let { h -> { message, reply -> h.handleMessage(message, IncomingHandler.Reply(reply)) } })
}
