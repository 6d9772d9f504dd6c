/*
 * Turns a channel reply into a Result<Unit> for callback, following the same shape rules as
 * ChannelCallbackHandlerA. reply picks one of nine when branches from type, 0 through 7 and else,
 * but their bodies are identical, so every type value gives the same Result for the same reply;
 * only the number of numbered branches differs from ChannelCallbackHandlerA.
 */
package app.channel

import pigeon.PigeonMessages

/**
 * Reply handler for a message sent on [channelName]. A list reply with more than one
 * element is an error (code, message, details), a shorter list is success, and any
 * other reply means the channel could not be reached.
 */
class ChannelCallbackHandlerB(
    @JvmField val callback: (Result<Unit>) -> Unit,
    @JvmField val channelName: String,
    @JvmField val type: Int
) : channel.BasicMessageChannel.Reply<Any?> {
    /**
     * Runs once per reply the channel delivers; no fields change, so the handler needs no reset
     * between calls.
     */
    override fun reply(o: Any?) {
        // Values 8 and above, and negatives, fall to else; no branch treats the reply differently
        // from another.
        when (type) {
            0 -> {
                // A null reply is not a List, so it goes to the lookup failure rather than being
                // read as an empty success.
                val result: Result<Unit> = if (o is List<*>) {
                    // With listOf("E1", "bad input", "more") the size is 3, so the code builds
                    // ChannelError("E1", "bad input", "more") and reports a failure.
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        // The String? cast lets details be null, while org and dest must be
                        // non-null.
                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        // Success carries only Unit, so an empty list and listOf("ok") reach the
                        // callback identically.
                        Result.success(Unit)
                    }
                } else {
                    // The failure for a non-list reply is whatever PigeonMessages.lookup returns
                    // for channelName; Result.failure requires that to be a Throwable.
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                // callback is invoked directly, on the caller's thread, after the Result is fully
                // built.
                callback.invoke(result)
                return
            }

            // Branches 1 through 7 and else copy branch 0 line for line; an edit to the reply
            // handling must be repeated in each to keep the types in step.
            1 -> {
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                callback.invoke(result)
                return
            }

            2 -> {
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                callback.invoke(result)
                return
            }

            3 -> {
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                callback.invoke(result)
                return
            }

            4 -> {
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                callback.invoke(result)
                return
            }

            5 -> {
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        // Type 5 handles listOf("E3", "denied", null) the same way, giving
                        // ChannelError("E3", "denied", null).
                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                callback.invoke(result)
                return
            }

            6 -> {
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                callback.invoke(result)
                return
            }

            7 -> {
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                callback.invoke(result)
                return
            }

            else -> {
                // type values outside 0 to 7 end up here with the same handling as the numbered
                // branches.
                val result: Result<Unit> = if (o is List<*>) {
                    if (o.size > 1) {
                        val org = o[0] as String
                        val dest = o[1] as String

                        val message = ChannelError(org, dest, o[2] as String?)
                        Result.failure(message)
                    } else {
                        Result.success(Unit)
                    }
                } else {
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                // Like every branch, this one ends by invoking callback once and then returning.
                callback.invoke(result)
                return
            }
        }
    }
}
