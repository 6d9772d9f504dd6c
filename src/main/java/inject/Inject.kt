/*
 * Defines providers of late values and two handler interfaces. DeferredValue.Handler adapts the
 * Provider callback to its ValueProvider overload.
 */
package inject

/** Hands out a value that may arrive late. */
interface ValueProvider {
    fun get(): Any?
}

/** A provider that can be installed into a deferred source. */
interface Provider : ValueProvider

class DeferredValue {
    /** Gets the provider once it is available. */
    interface Handler : Deferred.Handler {
        fun handle(provider: ValueProvider)

        /**
         * Routes to the ValueProvider overload, so implementers write only that one.
         */
        override fun handle(provider: Provider) = handle(provider as ValueProvider)
    }
}

class Deferred {
    interface Handler {
        fun handle(provider: Provider)
    }
}
