package y6

import shield.CrashShield

/** The crash shield under its short name. */
object a_2 {
    @JvmStatic
    fun b(cls: Class<*>): Boolean = CrashShield.isObjectCrashing(cls)

    @JvmStatic
    fun a(t: Throwable, cls: Class<*>) = CrashShield.handleThrowable(t, cls)
}
