/*
 * run completes source with null once the flag is set. Otherwise it completes source with the
 * exception thrown, as when the app is missing or enabled is null.
 */
package worker

import apps.AppInstance
import tasks.CompletionSource

/** Kind 4: sets the automatic resource management flag of app [name], then completes [source]. */
class SettingRunnable(val name: String?, val enabled: Boolean?, val source: CompletionSource<Any?>, val kind: Int) : Runnable {
    override fun run() = try {
        AppInstance.get(name).resourceManagementEnabled = enabled!!
        source.setResult(null)
    } catch (e: Exception) {
        source.setException(e)
    }
}
