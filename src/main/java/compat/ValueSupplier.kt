/*
 * A plain interface that returns one nullable value per call. It cannot serve as a lambda target.
 */
package compat

interface ValueSupplier {
    fun get(): Any?
}
