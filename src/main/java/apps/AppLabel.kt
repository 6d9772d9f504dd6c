/*
 * Reads the application's display label from the package manager.
 */
package apps

import android.content.Context

object AppLabel {
    /** The app's label. */
    @JvmStatic
    fun getAppName(ctx: Context): String? = ctx.applicationInfo.loadLabel(ctx.packageManager).toString()
}
