/*
 * Answers key lookups from the preferences file that the prefs plugin uses. The lookup runs over
 * one channel, registered on attach and removed by prefix on detach.
 */
package lookup

import android.content.Context
import android.content.SharedPreferences
import app.channel.MessageHandler
import app.plugin.PluginLifecycle
import pigeon.PigeonMessages
import channel.PigeonMessageChannel
import prefs.PrefsPlugin

object LookupMessages {
    interface LookupApi

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}

/** Looks up the value the app's shared preferences hold under a key. */
class LookupPlugin : LookupMessages.LookupApi, PluginLifecycle {
    interface ValueListener

    private lateinit var preferences: SharedPreferences

    /**
     * Reads the whole preference map on every call, so the latest stored value is returned. A
     * missing key gives null.
     */
    fun lookup(key: String?): Any? = preferences.all[key]

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) {
        // Opening the file by the prefs plugin's shared name keeps both plugins on the same data.
        preferences = binding.context.getSharedPreferences(PrefsPlugin.NAME, Context.MODE_PRIVATE)
        PigeonMessageChannel(binding.messenger, LOOKUP).setMessageHandler(MessageHandler(this, 9))
    }

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val PREFIX = "dev.flutter.pigeon.lookup."
        const val LOOKUP = PREFIX + "LookupApi.lookup"
    }
}
