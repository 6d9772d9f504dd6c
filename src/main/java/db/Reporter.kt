/*
 * A single shared reporter, reached only through getInstance. Log lines are guarded by their
 * list's own lock, and logLines returns a snapshot copy.
 */
package db

/** The crash reporter: its collection setting and the log lines kept for the next report. */
class Reporter private constructor() {
    class Core {
        @JvmField var collectionEnabled = true
    }

    @JvmField val core = Core()
    private val lines = ArrayList<String>()

    val logLines: List<String> get() = synchronized(lines) { lines.toList() }

    fun log(text: String) {
        synchronized(lines) { lines.add(text) }
    }

    companion object {
        private val instance = Reporter()

        @JvmStatic fun getInstance() = instance
    }
}
