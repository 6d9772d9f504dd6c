/*
 * Stores the application context process-wide; reading it before assignment throws.
 */
package apps

import android.content.Context

/** Holds the application context, set once at start. */
object AppContext {
    @JvmStatic
    lateinit var context: Context

    @JvmStatic
    fun get(): Context = context
}
