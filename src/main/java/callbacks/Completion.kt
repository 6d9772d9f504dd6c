/*
 * Defines the listener that is told whether an operation succeeded.
 */
package callbacks

interface Completion {
    fun interface Listener {
        fun onComplete(success: Boolean)
    }
}
