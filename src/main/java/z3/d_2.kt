package z3

/** A snapshot of preferences: each key with its value. */
class d_2(private val entries: Map<a_2<*>, Any?>) {
    /** A preferences key for values of type [T]. */
    data class a_2<T>(val name: String)

    fun a(): Map<a_2<*>, Any?> = entries
}
