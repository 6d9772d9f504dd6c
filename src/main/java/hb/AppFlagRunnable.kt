package hb

import android.util.Log
import apps.AppInstance
import java.io.Closeable
import java.io.IOException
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

object g_2 {
    /** Closes [c] (may be null), logging [message] if that fails. */
    fun b(c: Closeable?, message: String) {
        try {
            c?.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
