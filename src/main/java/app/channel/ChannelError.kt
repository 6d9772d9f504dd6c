package app.channel

/** An error that travels over a channel as its code, message and details. */
open class ChannelError(
    @JvmField val code: String,
    override val message: String?,
    @JvmField val details: Any?
) : RuntimeException(message)
