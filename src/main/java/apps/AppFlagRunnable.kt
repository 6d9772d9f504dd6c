/*
 * Runs the flag change as a task. An unknown app name or a null flag fails the task with that
 * exception instead of throwing.
 */
package apps

import tasks.CompletionSource

/** Sets the automatic data collection flag of app [appName], then completes [task]. */
class AppFlagRunnable(val appName: String?, val enabled: Boolean?, val task: CompletionSource<Any?>) : Runnable {
    override fun run() = try {
        AppInstance.get(appName).dataCollectionEnabled = enabled!!
        task.setResult(null)
    } catch (e: Exception) {
        task.setException(e)
    }
}
