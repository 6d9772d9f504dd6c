/*
 * Serves the app's package info on one channel. Attach stores the context and registers the
 * handler; detach removes every handler under the prefix.
 */
package info

import android.content.Context
import android.content.pm.PackageInfo
import app.plugin.PluginLifecycle
import bridge.MessageHandler
import channel.MessageChannel
import pigeon.PigeonMessages

object InfoMessages {
    interface HostApi

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}

/** Answers the app's package info. */
class InfoApi : InfoMessages.HostApi, PluginLifecycle {
    private lateinit var context: Context

    /**
     * Queried afresh on each read, with flags 0. getPackageInfo throws NameNotFoundException for
     * an unknown package. Reading before attach throws, because context is lateinit.
     */
    val data: PackageInfo get() = context.packageManager.getPackageInfo(context.packageName, 0)

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        context = binding.context
        MessageChannel(binding.messenger, GET_DATA).setMessageHandler(MessageHandler(this, 15))
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val PREFIX = "dev.flutter.pigeon.info."
        const val GET_DATA = PREFIX + "InfoApi.getData"
    }
}
