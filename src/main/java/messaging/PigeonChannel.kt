package messaging

import java.util.concurrent.ConcurrentHashMap

/**
 * The Flutter engine's messenger, as the host runs it here: one handler per channel name. Messages
 * travel as objects (the codec passes values through). With no handler on a channel the reply is
 * null.
 */
class PigeonChannel {
    private val handlers = ConcurrentHashMap<String, (Any?, (Any?) -> Unit) -> Unit>()

    val channelNames: Set<String> get() = handlers.keys

    fun setMessageHandler(name: String, handler: ((Any?, (Any?) -> Unit) -> Unit)?) {
        if (handler == null) handlers.remove(name) else handlers[name] = handler
    }

    /** Removes every handler whose channel name starts with [prefix]. */
    fun removeHandlers(prefix: String) {
        handlers.keys.removeIf { it.startsWith(prefix) }
    }

    fun send(name: String, message: Any?, reply: ((Any?) -> Unit)?) {
        val handler = handlers[name]
        if (handler == null) reply?.invoke(null) else handler(message) { reply?.invoke(it) }
    }
}
