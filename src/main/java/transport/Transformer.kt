/*
 * Maps one nullable value to another through its single apply.
 */
package transport

fun interface Transformer {
    fun apply(value: Any?): Any?
}
