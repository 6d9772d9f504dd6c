/*
 * Maps each view path to its latest predicted label; a repeated path replaces the earlier label.
 */
package app.dispatch

import java.util.concurrent.ConcurrentHashMap

/** The predicted label per view path. */
object PredictionHistory {
    val labels = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun addPrediction(pathID: String, event: String) {
        labels[pathID] = event
    }
}
