/*
 * Turns a request's value map into JSON text over one channel. The channel is registered on attach
 * and removed by prefix on detach.
 */
package json

import app.bridge.JsonMessages
import app.channel.MessageHandler
import app.plugin.PluginLifecycle
import channel.PigeonMessageChannel
import org.json.JSONObject

/** Converts a request's values to JSON text. */
class JsonConverter : JsonMessages.ConvertApi, PluginLifecycle {
    class Converted(private val json: JSONObject) {
        fun toJson() = json.toString()
    }

    override fun onAttachedToEngine(binding: PluginLifecycle.PluginBinding) =
        PigeonMessageChannel(binding.messenger, CONVERT).setMessageHandler(MessageHandler(this, 4))

    override fun onDetachedFromEngine(binding: PluginLifecycle.PluginBinding) = binding.messenger.removeHandlers(PREFIX)

    companion object {
        const val PREFIX = "dev.flutter.pigeon.json_converter."
        const val CONVERT = PREFIX + "ConvertApi.convert"

        @JvmStatic
        fun convert(request: JsonMessages.ConvertRequest?) = Converted(JSONObject(request!!.values))
    }
}
