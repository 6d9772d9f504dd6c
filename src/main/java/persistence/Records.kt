/*
 * Stores and reads named strings in the private shared preferences file "records"; write commits
 * synchronously, so a read right after it sees the value.
 */
package persistence

import android.content.Context
import apps.AppContext

/** Named records kept in the app's shared preferences. */
object Records {
    private fun prefs() = AppContext.get().getSharedPreferences("records", Context.MODE_PRIVATE)

    @JvmStatic
    fun write(name: String, value: String) {
        prefs().edit().putString(name, value).commit()
    }

    @JvmStatic
    fun read(name: String): String? = prefs().getString(name, null)
}
