package app.dispatch

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/** The app-event logger of one screen; [d] is the activity name. */
class g_2(@JvmField val d: String) {
    /** The predicted app events, with the button text they were predicted for. */
    class Events {
        val logged = CopyOnWriteArrayList<Pair<String, String>>()

        fun c(event: String, buttonText: String, dense: FloatArray) {
            logged += event to buttonText
            Log.d("AppEvents", "Predicted $event for '$buttonText' from ${dense.size} features")
        }
    }

    companion object {
        @JvmField
        val e = Events()
    }
}
