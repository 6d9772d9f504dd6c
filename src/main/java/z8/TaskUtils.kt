package z8

import tasks.CompletionSource

@Suppress("UNUSED_TYPEALIAS_PARAMETER")
typealias PendingTask<T> = tasks.PendingTask

interface TaskContinuation<A, B> {
    fun then(task: PendingTask<A>?): B
}

object TaskUtils {
    /** A task already completed with [result]. */
    fun completed(result: Any?): PendingTask<Any?> = CompletionSource<Any?>().apply { setResult(result) }.task
}
