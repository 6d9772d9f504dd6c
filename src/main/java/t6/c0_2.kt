package t6

import android.content.Context

object c0_2 {
    /** The app's label. */
    @JvmStatic
    fun n(ctx: Context): String? = ctx.applicationInfo.loadLabel(ctx.packageManager).toString()
}
