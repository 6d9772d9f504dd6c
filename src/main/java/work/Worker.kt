/*
 * submit wraps the callable and the callback in one SwitchRunnable for the executor. With a direct
 * executor, the tests show a returned value reaching onSuccess and a thrown exception reaching
 * onError.
 */
package work

import app.dispatch.SwitchRunnable
import java.util.concurrent.Callable
import java.util.concurrent.Executor

/** Runs callables on [executor] and reports their outcome. */
class Worker(private val executor: Executor) {
    fun submit(task: Callable<*>, callback: ResultCallback) = executor.execute(SwitchRunnable(task, callback, 8))

    interface Callback

    interface ResultCallback : Callback {
        fun onSuccess(result: Any?)
        fun onError(e: Exception)
    }
}
