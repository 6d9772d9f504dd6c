/*
 * Lets background code push events to a sink by posting each one to the main looper.
 */
package channels

import android.os.Handler
import android.os.Looper
import app.dispatch.SwitchRunnable

class EventStream {
    fun interface Sink {
        fun success(event: Any?)
    }

    class Emitter(@JvmField val sink: Sink) {
        /** Hands [event] to the sink on the main thread. */
        fun emit(event: Any?) = Handler(Looper.getMainLooper()).post(SwitchRunnable(this, event, 9))
    }
}
