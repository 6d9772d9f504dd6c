package preferences

import g6.PigeonMessages

object PreferencesMessages {
    interface HostApi

    @JvmStatic
    fun wrapError(t: Throwable) = PigeonMessages.wrapError(t)
}
