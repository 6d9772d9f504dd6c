/*
 * Routes messages on a channel to a MethodCallHandler. Each message is cast to MethodCall, and the
 * reply function is wrapped as a Result.
 */
package channel

import messaging.PigeonChannel

/** A method channel on [messenger]: each message is a [MethodCall], answered through a [Result]. */
class MethodChannel(private val messenger: PigeonChannel, private val name: String) {
    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        /** Not implemented: like the engine, an empty reply. */
        fun notImplemented()
    }

    class ReplyResult(private val reply: (Any?) -> Unit) : Result {
        override fun notImplemented() = reply(null)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setMessageHandler(
        name, handler?.let { c -> { message, reply -> c.onMethodCall(message as MethodCall, ReplyResult(reply)) } })
}
