package reporting

import android.util.Log
import java.io.Closeable
import java.io.IOException

object CommonUtils {
    /** Closes [c] (may be null), logging [message] if that fails. */
    fun closeOrLog(c: Closeable?, message: String) {
        try {
            c?.close()
        } catch (e: IOException) {
            Log.e("FirebaseCrashlytics", message, e)
        }
    }
}
