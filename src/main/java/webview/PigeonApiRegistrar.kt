/*
 * Reading binaryMessenger before onAttachedToEngine assigns it throws
 * UninitializedPropertyAccessException. The codec getter always yields null.
 */
package webview

import messaging.PigeonChannel

/** The side of a plugin that calls Dart: the messenger (set at attach) and the codec. */
open class PigeonApiRegistrar {
    lateinit var binaryMessenger: PigeonChannel

    /** No codec: the messenger passes the values through. */
    val codec: Any? get() = null
}
