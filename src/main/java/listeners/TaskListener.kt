/*
 * A functional callback that receives an outcome when a task completes.
 */
package listeners

fun interface TaskListener {
    fun onComplete(outcome: Outcome)
}
