/*
 * Tracks fragment operations in two lists and gives views their final visibility. enqueue adds an
 * operation to the pending list and registers a listener on it. complete runs each listener in
 * order on the caller's thread. TransitionGroup passes its container to a runnable when the
 * transition ends.
 */
package effects

import android.view.View
import android.view.ViewGroup
import app.dispatch.SwitchRunnable

/** Fragment operations waiting to start and under way. */
class EffectsController {
    @JvmField val pendingOperations = ArrayList<Operation>()
    @JvmField val runningOperations = ArrayList<Operation>()

    /** Queues [operation]; when it completes it leaves both lists. */
    fun enqueue(operation: StateOperation) {
        pendingOperations.add(operation)
        // The listener is added after queuing, so it is in place before anything can complete the
        // operation.
        operation.completionListeners.add(SwitchRunnable(this, operation, 3))
    }

    fun interface Fragment {
        fun getView(): View?
    }

    enum class State {
        VISIBLE, GONE, INVISIBLE, REMOVED;

        /** Gives [view] this state in [container]: removed from its parent, or added and shown or hidden. */
        fun applyState(view: View, container: ViewGroup) {
            // REMOVED detaches the view from whatever parent it has, even one other than
            // container. A view with no parent is left alone.
            if (this == REMOVED) {
                (view.parent as ViewGroup?)?.removeView(view)
                return
            }
            // Only VISIBLE re-adds a detached view. GONE or INVISIBLE on a view with no parent
            // just sets its visibility.
            if (this == VISIBLE && view.parent == null) container.addView(view)
            // Only INVISIBLE can reach the else branch, because REMOVED has already returned.
            view.visibility = when (this) {
                VISIBLE -> View.VISIBLE
                GONE -> View.GONE
                else -> View.INVISIBLE
            }
        }
    }

    open class Operation(@JvmField val fragment: Fragment, @JvmField val finalState: State) {
        val completionListeners = ArrayList<Runnable>()

        /**
         * Listeners run synchronously, in the order they were added.
         */
        fun complete() = completionListeners.forEach { it.run() }
    }

    class StateOperation(fragment: Fragment, finalState: State) : Operation(fragment, finalState)
}

class DefaultEffectsController {
    class TransitionEntry(@JvmField val operation: EffectsController.Operation)

    class TransitionGroup(@JvmField val entries: List<TransitionEntry>) {
        /** At the end of the transition each fragment's view takes its final state in [container]. */
        fun onTransitionEnd(container: ViewGroup) = SwitchRunnable(this, container, 2).run()
    }
}
