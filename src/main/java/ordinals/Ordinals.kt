package ordinals

object Ordinals {
    /** The 1-based codes 1..n. */
    @JvmStatic
    fun values(n: Int) = IntArray(n) { it + 1 }
}
