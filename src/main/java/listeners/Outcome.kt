/*
 * Adding a listener at once submits a runnable, holding the listener and this outcome, to the
 * given executor.
 */
package listeners

import app.dispatch.SwitchRunnable
import java.util.concurrent.Executor
import listeners.TaskListener

/** A finished task's outcome. */
class Outcome {
    fun addOnCompleteListener(executor: Executor, listener: TaskListener) = executor.execute(SwitchRunnable(listener, this, 10))
}
