/*
 * Attaches the core plugin to the messenger. It keeps the context and registers four handlers
 * under one shared channel prefix; on detach, everything under that prefix is removed. Each
 * handler pairs this plugin with a number. listenToResponse ties a completion source's task to a
 * ResultReply, so the reply is sent whenever the task finishes.
 */
package core

import android.content.Context
import app.plugin.PluginLifecycle
import bridge.ChannelMessageHandler
import channel.MessageChannel
import channel.PigeonMessageChannel
import tasks.CompletionSource
import app.channel.MessageHandler as ChannelHandler
import bridge.MessageHandler as BridgeHandler
import messaging.PigeonMessageChannel as MessagingChannel

/** Firebase core: initialises the apps and sets their flags, each call on the shared pool. */
class CorePlugin : CoreMessages.CoreApi, CoreMessages.AppApi, CoreMessages.HostApi, PluginLifecycle {
    /** The context the apps are created with. */
    var context: Context? = null

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        // The context is stored before any channel is registered, so it is set by the time a
        // handler runs.
        context = binding.context
        val m = binding.messenger
        // The four channels use three handler classes, and two of them are reached through import
        // aliases.
        PigeonMessageChannel(m, INITIALIZE_CORE).setMessageHandler(ChannelHandler(this, 6))
        PigeonMessageChannel(m, SET_DATA_COLLECTION).setMessageHandler(ChannelHandler(this, 5))
        MessagingChannel(m, SET_RESOURCE_MANAGEMENT).setMessageHandler(ChannelMessageHandler(this, 7))
        MessageChannel(m, DELETE).setMessageHandler(BridgeHandler(this, 11))
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    /** Replies through [reply] when [source] completes; returns at once. */
    fun listenToResponse(source: CompletionSource<Any?>, reply: CoreMessages.ResultReply) = reply.listen(source.task)

    companion object {
        // Every channel name below starts with this prefix, which lets detach remove them all in
        // one call.
        const val PREFIX = "dev.flutter.pigeon.firebase_core_platform_interface."
        const val INITIALIZE_CORE = PREFIX + "FirebaseCoreHostApi.initializeCore"
        const val SET_DATA_COLLECTION = PREFIX + "FirebaseAppHostApi.setAutomaticDataCollectionEnabled"
        const val SET_RESOURCE_MANAGEMENT = PREFIX + "FirebaseAppHostApi.setAutomaticResourceManagementEnabled"
        const val DELETE = PREFIX + "FirebaseAppHostApi.delete"
    }
}
