/*
 * A one-shot task. CompletionSource owns a PendingTask and completes it once through setResult or
 * setException, which store the outcome and then run every continuation queued by continueWith.
 * Tasks.forResult returns a task that is already complete. A continuation added after completion
 * runs at once on the caller's thread.
 */
package tasks

/** Runs when a [PendingTask] completes. */
fun interface TaskContinuation {
    fun then(task: PendingTask): Any?
}

/** The task of a [CompletionSource]: completes once, with a result or an exception. */
class PendingTask {
    var isComplete = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set
    private val continuations = ArrayList<TaskContinuation>()

    /** Runs [continuation] when the task completes, at once if it already has. */
    fun continueWith(continuation: TaskContinuation) {
        // The check and the add share the lock with complete, so a continuation is either queued
        // before complete copies the list or sees isComplete and runs below.
        synchronized(this) {
            if (!isComplete) {
                continuations.add(continuation)
                return
            }
        }
        continuation.then(this)
    }

    internal fun complete(result: Any?, exception: Exception?) {
        val waiting = synchronized(this) {
            // A second completion throws IllegalStateException and leaves the first outcome in
            // place.
            check(!isComplete) { "Task is already complete" }
            this.result = result
            this.exception = exception
            isComplete = true
            // Copying and clearing under the lock, then running outside it, lets a continuation
            // call back into this task without holding the lock.
            ArrayList(continuations).also { continuations.clear() }
        }
        waiting.forEach { it.then(this) }
    }
}

object Tasks {
    /** A task already completed with [result]. */
    fun forResult(result: Any?): PendingTask = CompletionSource<Any?>().apply { setResult(result) }.task
}

/** Completes its [task] with a result or an exception. */
class CompletionSource<T> {
    val task = PendingTask()

    fun setResult(result: T?) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}
