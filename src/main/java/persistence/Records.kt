package persistence

import android.content.Context
import e6.r_2

/** Named records kept in the app's shared preferences. */
object Records {
    private fun prefs() = r_2.a().getSharedPreferences("records", Context.MODE_PRIVATE)

    @JvmStatic
    fun write(name: String, value: String) {
        prefs().edit().putString(name, value).commit()
    }

    @JvmStatic
    fun read(name: String): String? = prefs().getString(name, null)
}
