/*
 * Keeps each login method's last status in memory and updates it from Dart over one channel
 * registered on attach; detach removes the channels under PREFIX.
 */
package status

import app.plugin.PluginLifecycle
import bridge.ChannelMessageHandler
import pigeon.PigeonMessages
import messaging.PigeonMessageChannel

object StatusMessages {
    interface StatusApi

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}

/** Keeps the login status of each login method. */
class StatusPlugin : StatusMessages.StatusApi, PluginLifecycle {
    /**
     * Keyed by method id, and values may be null. Because of the !!, updateLoginStatus throws on a
     * null id.
     */
    val statuses = HashMap<String, Map<*, *>?>()

    /** Sets [methodId]'s status to [result] and answers the status it replaces. */
    fun updateLoginStatus(methodId: String?, result: Map<*, *>?) = statuses.put(methodId!!, result)

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) =
        PigeonMessageChannel(binding.messenger, UPDATE).setMessageHandler(ChannelMessageHandler(this, 12))

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val PREFIX = "dev.flutter.pigeon.login_status."
        const val UPDATE = PREFIX + "StatusApi.updateLoginStatus"
    }
}
