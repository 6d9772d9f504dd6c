package e6

import android.content.Context

/** Holds the application context, set once at start. */
object r_2 {
    @JvmStatic
    lateinit var context: Context

    @JvmStatic
    fun a(): Context = context
}
