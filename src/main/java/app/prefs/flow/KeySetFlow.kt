package app.prefs.flow

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import z3.d_2

/**
 * A flow that emits available keys inside the wrapped preferences.
 */
class KeySetFlow(
    private val upstream: Flow<d_2>
) : Flow<Set<d_2.a_2<*>>> {
    override suspend fun collect(collector: FlowCollector<Set<d_2.a_2<*>>>) {
        upstream.collect(KeySetCollector(collector))
    }

    private class KeySetCollector<T : d_2?>(
        private val collector: FlowCollector<Set<d_2.a_2<*>>>
    ) :
        FlowCollector<T> {
        override suspend fun emit(value: T) {
            // Each upstream preferences value becomes the key set of its a() map. A null value
            // throws NullPointerException here and ends collection.
            collector.emit(value!!.a().keys)
        }
    }
}
