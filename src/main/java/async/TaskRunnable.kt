/*
 * Runs an app deletion as a Runnable and settles the completion source: a null result on success,
 * the exception on failure.
 */
package async

import apps.AppInstance
import tasks.CompletionSource

/** Kind 13: deletes app [name], then completes [source]. */
class TaskRunnable(val name: String?, val source: CompletionSource<Any?>, val kind: Int) : Runnable {
    override fun run() = try {
        AppInstance.delete(name)
        source.setResult(null)
    } catch (e: Exception) {
        // A failed delete skips setResult, so the source receives only the exception.
        source.setException(e)
    }
}
