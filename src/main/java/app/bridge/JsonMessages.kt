/*
 * Groups the converter's API marker, its request of named values, and error wrapping that defers
 * to PigeonMessages.
 */
package app.bridge

import pigeon.PigeonMessages

/** The JSON converter's messages from Dart. */
object JsonMessages {
    interface ConvertApi

    /** The values to write as one JSON object. */
    class ConvertRequest(val values: Map<String, Any?>)

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}
