/*
 * Registers the shared-preferences setInt and setDouble channels and holds the preferences file
 * they write to. The preferences field must be set on attach, before any handler can run; detach
 * removes every channel under PREFIX. Errors use the shared Pigeon error list.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import app.plugin.PluginLifecycle
import bridge.ChannelMessageHandler
import bridge.MessageHandler
import channel.MessageChannel
import pigeon.PigeonMessages
import messaging.PigeonMessageChannel
import preferences.PreferencesMessages

object PrefsMessages {
    interface PrefsApi

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}

/** The preferences plugin: sets ints and doubles in the app's shared preferences. */
class PrefsPlugin : PrefsMessages.PrefsApi, PreferencesMessages.HostApi, PluginLifecycle {
    /**
     * As a lateinit property, reading it before onAttachedToEngine throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        // Assigned before the handlers are registered, so a message arriving right away finds the
        // preferences set.
        preferences = binding.context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        PigeonMessageChannel(binding.messenger, SET_INT).setMessageHandler(ChannelMessageHandler(this, 11))
        MessageChannel(binding.messenger, SET_DOUBLE).setMessageHandler(MessageHandler(this, 16))
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val NAME = "FlutterSharedPreferences"
        const val PREFIX = "dev.flutter.pigeon.shared_preferences_android.SharedPreferencesApi."
        const val SET_INT = PREFIX + "setInt"
        const val SET_DOUBLE = PREFIX + "setDouble"
    }
}
