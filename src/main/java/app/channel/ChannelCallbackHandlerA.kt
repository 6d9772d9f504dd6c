/*
 * Turns the reply to one message on a channel into a Result<Unit> and passes it to callback. The
 * channel hands reply the decoded reply object, and reply sorts it by shape alone: the list
 * elements feed a ChannelError, while a non-list reply gets its failure from PigeonMessages.lookup
 * keyed by channelName. The type field picks a branch of a when, yet all eleven branches, 0
 * through 9 and else, run the same steps, so the outcome depends only on the reply.
 */
package app.channel

import pigeon.PigeonMessages

/**
 * Reply handler for a message sent on [channelName]. A list reply with more than one
 * element is an error (code, message, details), a shorter list is success, and any
 * other reply means the channel could not be reached.
 */
class ChannelCallbackHandlerA(
    @JvmField val callback: (Result<Unit>) -> Unit,
    @JvmField val channelName: String,
    @JvmField val type: Int
) : channel.BasicMessageChannel.Reply<Any?> {
    /**
     * Each call builds one Result from o and passes it straight to callback; the handler keeps no
     * state of its own, so it reports repeated replies independently.
     */
    override fun reply(o: Any?) {
        // type only selects which branch runs; since the branches match, type 3 and type 42 (which
        // falls to else) give the same Result for the same reply.
        when (type) {
            0 -> {
                // The is-check smart-casts o to List<*> so size and indexing work below; a null
                // reply fails the check and takes the lookup path.
                val result: Result<Unit> = if (o is List<*>) {
                    // Size alone decides: listOf("E1", "bad input", "extra") has size 3 and
                    // becomes a failure, while emptyList() or listOf(null) has size 0 or 1 and is
                    // success without any element read.
                    if (o.size > 1) {
                        // The first two elements must be non-null Strings. Anything else makes the
                        // cast throw out of reply, and the callback is not invoked for this reply.
                        val org = o[0] as String
                        val dest = o[1] as String

                        // Details are cast as String?, so a null third element is allowed:
                        // listOf("E1", "bad input", null) yields ChannelError("E1", "bad input",
                        // null).
                        val message = ChannelError(org, dest, o[2] as String?)
                        // Result.failure takes only a Throwable, so ChannelError is one; the
                        // callback gets it back through exceptionOrNull or onFailure.
                        Result.failure(message)
                    } else {
                        // The list's contents are ignored here, so listOf("ok") is reported
                        // exactly like an empty list.
                        Result.success(Unit)
                    }
                } else {
                    // Any non-list reply, such as null or a bare String, becomes a failure holding
                    // whatever PigeonMessages.lookup returns for channelName, which must be a
                    // Throwable for Result.failure to accept it.
                    Result.failure(PigeonMessages.lookup(channelName))
                }
                // callback runs synchronously on the thread that called reply, only after the
                // Result is complete.
                callback.invoke(result)
                return
            }

            // Branches 1 through 9 and else repeat branch 0 step for step, so a change to the
            // reply rules has to be copied into each of them or types will start to give different
            // results.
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
                    // As in branch 0, listOf("E2", "timeout", "d") here becomes ChannelError("E2",
                    // "timeout", "d") wrapped in Result.failure.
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
                // For any o, the Result passed here is the one types 0 through 6 would pass.
                callback.invoke(result)
                return
            }

            8 -> {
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

            9 -> {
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
                // Every type outside 0 to 9, negative values included, lands here and is handled
                // like the numbered branches.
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
        }
    }
}
