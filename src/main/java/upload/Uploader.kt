/*
 * Holds per-reason counts of dropped events in a concurrent map, which reset empties.
 */
package upload

import java.util.concurrent.ConcurrentHashMap

class Uploader {
    val metricsStore = MetricsStore()

    /** Client metrics: dropped events per reason. */
    class MetricsStore {
        val dropped = ConcurrentHashMap<String, Long>()

        fun reset() = dropped.clear()
    }
}
