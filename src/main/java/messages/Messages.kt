/*
 * Defines a reply callback whose helpers post a text answer or an error reason to the main looper.
 * Also defines two holders that pair a value with its error.
 */
package messages

import android.os.Handler
import android.os.Looper
import app.dispatch.SwitchRunnable

class Messages {
    fun interface Result {
        fun success(reply: Any?)

        /** Answers with [text] on the main thread. */
        fun replyText(text: String?) = Handler(Looper.getMainLooper()).post(SwitchRunnable(this, text, 11))

        /** Answers with [reason] on the main thread. */
        fun replyReason(reason: ErrorReason?) = Handler(Looper.getMainLooper()).post(SwitchRunnable(this, reason, 12))
    }

    class TextReply {
        @JvmField var value: String? = null
        @JvmField var error: Any? = null
    }

    class ReasonReply {
        @JvmField var value: Any? = null
        @JvmField var errorReason: ErrorReason? = null
    }

    enum class ErrorReason { CANCELED, FAILED }
}
