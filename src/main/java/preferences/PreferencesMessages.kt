/*
 * Host API marker and error wrapper for preferences, sharing the Pigeon error-list format.
 */
package preferences

import pigeon.PigeonMessages

object PreferencesMessages {
    interface HostApi

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}
