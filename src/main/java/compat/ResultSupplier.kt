/*
 * A functional interface that supplies one nullable value on demand.
 */
package compat

fun interface ResultSupplier {
    fun get(): Any?
}
