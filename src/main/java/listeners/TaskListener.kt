package listeners

import v4.Outcome

fun interface TaskListener {
    fun onComplete(outcome: Outcome)
}
