/*
 * Runs submitted tasks one after another on a backing executor. The waiting tasks sit in a deque
 * guarded by the queue's own lock.
 */
package app.dispatch

import java.util.ArrayDeque
import java.util.concurrent.Executor

class TaskHost {
    /** Hands its tasks to [executor] one at a time, in order. */
    class SerialQueue(private val executor: Executor) : Executor {
        private val tasks = ArrayDeque<Runnable>()
        private var active: Runnable? = null

        @Synchronized
        override fun execute(runnable: Runnable) {
            tasks.add(SwitchRunnable(this, runnable, 0))
            // If a task is already active, this one waits in the deque. Only scheduleNext changes
            // active, and it sets it back to null once the deque is empty.
            if (active == null) scheduleNext()
        }

        @Synchronized
        fun scheduleNext() {
            active = tasks.poll()
            active?.let(executor::execute)
        }
    }
}
