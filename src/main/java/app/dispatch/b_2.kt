package app.dispatch

import java.util.concurrent.ConcurrentHashMap

/** The predicted label per view path. */
object b_2 {
    val labels = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun a(pathID: String, event: String) {
        labels[pathID] = event
    }
}
