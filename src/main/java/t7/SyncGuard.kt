package t7

class SyncGuard {
    interface CriticalBlock {
        fun execute(): Any?
    }
}
