package shield

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

/** Remembers the classes whose code has crashed, so their work is skipped from then on. */
object CrashShield {
    private val crashing = ConcurrentHashMap.newKeySet<Class<*>>()

    @JvmStatic
    fun isObjectCrashing(cls: Class<*>): Boolean = cls in crashing

    @JvmStatic
    fun handleThrowable(t: Throwable, cls: Class<*>) {
        crashing += cls
        Log.e("CrashShield", "Disabled " + cls.name, t)
    }
}
