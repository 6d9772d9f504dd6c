/*
 * Three fun interfaces for critical-section work; GuardedWork and CriticalBlock add nothing to the
 * single execute method of CriticalSection.
 */
package sync

object SyncGuard {
    /** Work that runs inside the store's critical section. */
    fun interface CriticalSection {
        fun execute(): Any?
    }

    /** The same critical-section work under its other name. */
    fun interface GuardedWork : CriticalSection

    /** And under a third name, where the app's handlers run it. */
    fun interface CriticalBlock : CriticalSection
}
