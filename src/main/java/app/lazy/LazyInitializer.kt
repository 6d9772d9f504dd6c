/*
 * Abstract holder for a function that produces a value of type T.
 */
package app.lazy

@Suppress("unused")
abstract class LazyInitializer<T>(
        val initializer: () -> T
)
