/*
 * Runs a batch's callbacks. Each request's callback is paired with the response at the same index,
 * and the pairs go with the batch to a runnable that runs at once.
 */
package graph

import android.util.Pair
import app.dispatch.SwitchRunnable

class Request(val callback: Callback) {
    fun interface Callback {
        fun onCompleted(response: Response)
    }
}

class Response

class RequestBatch(vararg val requests: Request) {
    @JvmField val callbacks = ArrayList<Callback>()

    /** Gives each request its response (by position), then each batch callback the batch. */
    fun runCallbacks(responses: List<Response?>) {
        val pairs = ArrayList<Pair<Request.Callback, Response?>>()
        // responses must have at least as many entries as there are requests, or indexing throws.
        // Extra responses are ignored, and a null entry is paired as null.
        requests.forEachIndexed { i, r -> pairs.add(Pair(r.callback, responses[i])) }
        SwitchRunnable(pairs, this, 4).run()
    }

    fun interface Callback {
        fun onBatchCompleted(batch: RequestBatch)
    }
}
