package g6

object a_2 {
    /** The four values of a call to Dart, in order. */
    @JvmStatic
    fun M0(a: Any?, b: Any?, c: Any?, d: Any?): List<Any?> = listOf(a, b, c, d)
}
