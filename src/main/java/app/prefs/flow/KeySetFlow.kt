package app.prefs.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import prefs.Preferences

/**
 * A flow that emits available keys inside the wrapped preferences.
 */
class KeySetFlow(
    private val upstream: Flow<Preferences>
) : Flow<Set<Preferences.Key<*>>> {
    override suspend fun collect(collector: FlowCollector<Set<Preferences.Key<*>>>) {
        upstream.collect(KeySetCollector(collector))
    }

    private class KeySetCollector<T : Preferences?>(
        private val collector: FlowCollector<Set<Preferences.Key<*>>>
    ) :
        FlowCollector<T> {
        override suspend fun emit(value: T) {
            // Each upstream preferences value becomes the key set of its asMap() map. A null value
            // throws NullPointerException here and ends collection.
            collector.emit(value!!.asMap().keys)
        }
    }
}
