/*
 * Defines a hook that fires, and a helper that submits each hook's map entry to that hook's own
 * executor.
 */
package hooks

import app.dispatch.SwitchRunnable
import java.util.concurrent.Executor

fun interface Hook {
    fun fire()

    companion object {
        /** Fires each hook on its own executor. */
        @JvmStatic
        fun fireAll(hooks: Map<Hook, Executor>) = hooks.entries.forEach { it.value.execute(SwitchRunnable(it, null, 7)) }
    }
}
