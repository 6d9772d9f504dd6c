/*
 * Holds the service version code, a compile-time constant inlined wherever it is read.
 */
package services

object ServiceVersion {
    const val CODE = 1
}
