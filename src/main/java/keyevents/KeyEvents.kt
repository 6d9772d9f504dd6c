/*
 * Declares an empty marker interface for key-event response handlers.
 */
package keyevents

class KeyEvents {
    /** Receives the framework's answer to a key event. */
    interface ResponseHandler
}
