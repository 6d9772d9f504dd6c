/*
 * Pairs the current deferred delegate with the handlers collected while it was empty. The delegate
 * starts as the no-op EmptyDeferred.
 */
package db

import deferred.Deferred
import deferred.DeferredHandler
import deferred.EmptyDeferred

/** Holds the current delegate and the handlers registered while it was still empty. */
class DeferredHolder {
    var delegate: Deferred = EmptyDeferred
    val handlers = ArrayList<DeferredHandler>()
}
