/*
 * Defines a deferred value that takes handlers, and an empty one that ignores every handler.
 */
package deferred

interface DeferredHandler

interface Deferred {
    fun whenAvailable(handler: DeferredHandler)
}

/** The placeholder delegate before the real one arrives: it takes no handlers itself. */
object EmptyDeferred : Deferred {
    override fun whenAvailable(handler: DeferredHandler) {}
}
