/*
 * Wraps an invocation handler in a dynamic proxy that implements the given interface, created with
 * that interface's class loader.
 */
package boundary

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy

object BoundaryCasts {
    /** An object of the boundary interface [type] whose calls go to [handler]; null for no handler. */
    @JvmStatic
    fun <T> castTo(type: Class<T>, handler: InvocationHandler?): T? =
        handler?.let { type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type), it)) }
}
