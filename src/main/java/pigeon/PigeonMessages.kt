package pigeon

import android.util.Log
import app.channel.ChannelError

/** Reply lists of the Pigeon channels: `[result]` on success, `[code, message, details]` on failure. */
object PigeonMessages {
    @JvmStatic
    fun wrapResult(result: Any?): List<Any?> = listOf(result)

    @JvmStatic
    fun wrapError(exception: Throwable): ArrayList<Any?> = if (exception is ChannelError) {
        arrayListOf(exception.code, exception.message, exception.details)
    } else {
        arrayListOf(exception.javaClass.simpleName, exception.toString(),
            "Cause: " + exception.cause + ", Stacktrace: " + Log.getStackTraceString(exception))
    }

    /** The error of a call to Dart that found nothing listening on [channelName]. */
    @JvmStatic
    fun lookup(channelName: String): ChannelError =
        ChannelError("channel-error", "Unable to establish connection on channel: '$channelName'.", "")
}
