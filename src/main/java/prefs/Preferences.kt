package prefs

/** A snapshot of preferences: each key with its value. */
class Preferences(private val entries: Map<Key<*>, Any?>) {
    /** A preferences key for values of type [T]. */
    data class Key<T>(val name: String)

    fun asMap(): Map<Key<*>, Any?> = entries
}
