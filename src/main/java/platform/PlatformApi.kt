/*
 * Exposes device build data to Dart over one Pigeon channel. fetch reads the OS release, the SDK
 * level as a Long, the manufacturer and the model; attach registers the fetch channel, and detach
 * removes every channel under PREFIX.
 */
package platform

import android.os.Build
import app.plugin.PluginLifecycle
import bridge.MessageHandler
import channel.MessageChannel
import pigeon.PigeonMessages

object PlatformMessages {
    interface HostApi

    /**
     * Delegates to the shared wrapper, which produces [code, message, details] lists.
     */
    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}

/** Answers the device's platform data. */
class PlatformApi : PlatformMessages.HostApi, PluginLifecycle {
    fun fetch(): Map<String, Any?> = mapOf("release" to Build.VERSION.RELEASE, "sdkInt" to Build.VERSION.SDK_INT.toLong(),
        "manufacturer" to Build.MANUFACTURER, "model" to Build.MODEL)

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) =
        MessageChannel(binding.messenger, FETCH).setMessageHandler(MessageHandler(this, 13))

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val PREFIX = "dev.flutter.pigeon.platform."
        const val FETCH = PREFIX + "PlatformApi.fetch"
    }
}
