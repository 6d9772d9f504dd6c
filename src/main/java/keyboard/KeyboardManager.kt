/*
 * Defines the callback that is told whether the framework handled a pending key event, typed as a
 * Responder callback.
 */
package keyboard

class KeyboardManager {
    interface Responder {
        interface Callback
    }

    class PendingEvent {
        /** Told whether the framework handled the pending key event. */
        fun interface Callback : Responder.Callback {
            fun onHandled(handled: Boolean)
        }
    }
}
