/*
 * Defines the reply that every core host API answers with. Each API nests its own ResultReply
 * subclass, and all of them share one listening behaviour.
 */
package core

import pigeon.PigeonMessages
import messaging.PigeonMessageChannel
import tasks.PendingTask

/** The Firebase core host APIs and the reply their calls answer with. */
class CoreMessages {
    /** Answers `[value]` or the error list once the task completes. */
    open class ResultReply(val list: ArrayList<Any?>, val reply: PigeonMessageChannel.Reply) {
        /**
         * When the task completes, a failure is sent as the wrapped error. A success appends the
         * result to list and sends the whole list, so an empty list becomes [result].
         */
        fun listen(task: PendingTask) = task.continueWith { t ->
            val e = t.exception
            if (e != null) reply.reply(PigeonMessages.wrapError(e)) else reply.reply(list.apply { add(t.result) })
            // The continuation's own value is null; only the reply matters.
            null
        }
    }

    interface CoreApi {
        class ResultReply(list: ArrayList<Any?>, reply: PigeonMessageChannel.Reply) : CoreMessages.ResultReply(list, reply)
    }

    interface AppApi {
        class ResultReply(list: ArrayList<Any?>, reply: PigeonMessageChannel.Reply) : CoreMessages.ResultReply(list, reply)
    }

    interface HostApi {
        class ResultReply(list: ArrayList<Any?>, reply: PigeonMessageChannel.Reply) : CoreMessages.ResultReply(list, reply)
    }
}
