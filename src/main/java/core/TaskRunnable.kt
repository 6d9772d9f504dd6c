package core

import app.dispatch.SwitchRunnable
import apps.AppInstance
import core.CorePlugin
import tasks.CompletionSource

/** Kind 11: initialises core (the default app) and completes [task] with every app, its options, flag and plugin constants. */
class TaskRunnable(val plugin: Any?, val task: CompletionSource<Any?>, val kind: Int) : Runnable {
    override fun run() = try {
        AppInstance.initializeDefault((plugin as CorePlugin).context!!)
        task.setResult(AppInstance.all().map { app ->
            val constants = CompletionSource<Any?>()
            SwitchRunnable(app, constants, 13).run()
            constants.task.exception?.let { throw it }
            mapOf("name" to app.name, "options" to app.options,
                "isAutomaticDataCollectionEnabled" to app.dataCollectionEnabled,
                "pluginConstants" to constants.task.result)
        })
    } catch (e: Exception) {
        task.setException(e)
    }
}
