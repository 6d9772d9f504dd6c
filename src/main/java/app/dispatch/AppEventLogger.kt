/*
 * Keeps one process-wide record of predicted app events. Each prediction is stored as an event and
 * button-text pair and logged with its feature count.
 */
package app.dispatch

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/** The app-event logger of one screen, named by its activity. */
class AppEventLogger(@JvmField val activityName: String) {
    /** The predicted app events, with the button text they were predicted for. */
    class Events {
        /**
         * A copy-on-write list lets readers iterate while other threads add predictions.
         */
        val logged = CopyOnWriteArrayList<Pair<String, String>>()

        fun logPredictedEvent(event: String, buttonText: String, dense: FloatArray) {
            logged += event to buttonText
            Log.d("AppEvents", "Predicted $event for '$buttonText' from ${dense.size} features")
        }
    }

    companion object {
        @JvmField
        val events = Events()
    }
}
