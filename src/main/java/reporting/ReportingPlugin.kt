/*
 * Connects crash-reporting calls from Dart to background work. Attach registers the plugin with
 * the Firebase plugin registry and puts handlers on two channels. For each message a handler
 * creates a CompletionSource, runs a job on the shared cached thread pool, and replies from the
 * source's task. Detach removes every channel under PREFIX. The plugin also supplies, as its
 * per-app constants, whether collection is enabled.
 */
package reporting

import app.dispatch.SwitchRunnable
import app.plugin.PluginLifecycle
import apps.AppInstance
import core.CoreMessages
import db.Reporter
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import messaging.PigeonChannel
import messaging.PigeonMessageChannel
import tasks.CompletionSource

/** Whether crash reports are collected. */
data class CollectionState(val enabled: Boolean)

/** Crash reporting: each call runs on the shared pool and is answered when its source completes. */
class ReportingPlugin : PluginLifecycle, FlutterFirebasePlugin {
    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        FlutterFirebasePluginRegistry.registerPlugin(PLUGIN, this)
        on(binding.messenger, IS_COLLECTION_ENABLED) { _, source -> SwitchRunnable(this, source, 14) }
        // The message is [arguments]; the reporter logs arguments["message"].
        on(binding.messenger, LOG) { message, source -> SwitchRunnable((message as List<*>)[0], source, -1) }
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    /**
     * Reads the reporter's current collection flag each time constants are requested, whichever
     * app is asked about.
     */
    override fun getPluginConstantsForFirebaseApp(app: AppInstance): Map<String, Any?> =
        mapOf("isCrashlyticsCollectionEnabled" to Reporter.getInstance().core.collectionEnabled)

    private fun on(messenger: PigeonChannel, name: String, job: (Any?, CompletionSource<Any?>) -> Runnable) =
        PigeonMessageChannel(messenger, name).setMessageHandler(object : PigeonMessageChannel.MessageHandler {
            override fun onMessage(message: Any?, reply: PigeonMessageChannel.Reply) {
                // A fresh source is made for each message, so concurrent calls never share a
                // result.
                val source = CompletionSource<Any?>()
                FlutterFirebasePlugin.cachedThreadPool.execute(job(message, source))
                // The handler returns while the job runs; ResultReply is handed the source's task
                // and answers from it, so the reply is deferred.
                CoreMessages.ResultReply(ArrayList(), reply).listen(source.task)
            }
        })

    companion object {
        const val PLUGIN = "plugins.flutter.io/firebase_crashlytics"
        const val PREFIX = "dev.flutter.pigeon.firebase_crashlytics."
        const val IS_COLLECTION_ENABLED = PREFIX + "CrashlyticsApi.isCrashlyticsCollectionEnabled"
        const val LOG = PREFIX + "CrashlyticsApi.log"
    }
}
