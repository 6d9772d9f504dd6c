package s7

fun interface ResultSupplier {
    fun get(): Any?
}
